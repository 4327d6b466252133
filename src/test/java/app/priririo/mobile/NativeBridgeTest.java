/*
 * Robolectric tests of the JavaScript bridge MainActivity exposes to the page as PririRioNative,
 * called here directly as Java methods. Each covers one bridge call and checks its effect through
 * shadows: started and stopped services and activities, window flags, MediaStore inserts, package
 * and power queries, DownloadManager requests and the scripts evaluated in the WebView. The update
 * tests run against a talkroom.Server built with the session cookie and the APK to serve, and wait
 * for the background download with PririRioServiceTest.waitFor.
 */
package app.priririo.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Pair;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import talkroom.Server;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * JUnit makes a new instance per test, so each test gets a freshly set-up activity and its
   * bridge.
   */
  private final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final MainActivity.NativeBridge bridge =
      (MainActivity.NativeBridge) shadowOf(a.webView).getJavascriptInterface("PririRioNative");

  @Test
  public void setBackgroundStartsAndStopsTheService() {
    // Switching on must both report backgroundOn true and start PririRioService; switching off
    // must stop it.
    bridge.setBackground(true);
    assertTrue(bridge.backgroundOn());
    assertEquals(PririRioService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    bridge.setBackground(false);
    assertFalse(bridge.backgroundOn());
    assertEquals(PririRioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
  }

  @Test
  public void openLinkOpensOnlyWebMailAndPhoneLinks() {
    // The scheme check ignores case, so HTTPS passes, and the intent carries only
    // FLAG_ACTIVITY_NEW_TASK.
    assertTrue(bridge.openLink("HTTPS://example.org/a"));
    Intent i = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, i.getAction());
    assertEquals(Uri.parse("HTTPS://example.org/a"), i.getData());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
    // A javascript: URL and a relative path are refused with false and start nothing.
    assertFalse(bridge.openLink("javascript:alert(1)"));
    assertFalse(bridge.openLink("page.html"));
    assertNull(shadowOf(app).getNextStartedActivity());
    // From here Robolectric throws ActivityNotFoundException when no activity matches, as for
    // tel:123, so openLink still returns true while LinkOpener logs the scheme.
    shadowOf(app).checkActivities(true);
    assertTrue(bridge.openLink("tel:123"));
    assertTrue(ShadowLog.getLogsForTag("PririRio").get(0).msg.contains("tel"));
  }

  @Test
  public void protectScreenSetsAndClearsFlagSecure() {
    bridge.protectScreen(true);
    assertNotEquals(0, a.getWindow().getAttributes().flags & 8192); // FLAG_SECURE
    bridge.protectScreen(false);
    assertEquals(0, a.getWindow().getAttributes().flags & 8192);
  }

  @Test
  public void saveFileStoresTheDecodedBytesByType() {
    ContentResolver cr = a.getContentResolver();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    shadowOf(cr).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), out);
    // The name is trimmed and its slash and colon become spaces, giving a b c.png; the base64 text
    // is decoded, so the stream registered for the first inserted row, id 1, receives hi.
    assertTrue(bridge.saveFile(" a/b:c.png ", "image/png", "aGk="));
    assertEquals("hi", out.toString());
    // Text that is not valid base64 returns false before any insert, which is why only three
    // insert statements follow.
    assertFalse(bridge.saveFile("x", "text/plain", "a"));
    // A name with nothing usable left falls back to Talkroom file; an empty MIME type becomes
    // application/octet-stream.
    bridge.saveFile("*?", "video/mp4", "aGk=");
    bridge.saveFile("n", "", "aGk=");
    // The folder follows the type: images to Pictures/Talkroom, videos to Movies/Talkroom,
    // anything else to Download/Talkroom.
    String[] expected = {"a b c.png image/png Pictures/Talkroom", "Talkroom file video/mp4 Movies/Talkroom",
        "n application/octet-stream Download/Talkroom"};
    for (int i = 0; i < 3; i++) {
      ContentValues cv = shadowOf(cr).getInsertStatements().get(i).getContentValues();
      assertEquals(expected[i], cv.getAsString("_display_name") + " " + cv.getAsString("mime_type") + " "
          + cv.getAsString("relative_path"));
    }
  }

  @Test
  public void installAndBatteryQueriesAskTheSystem() {
    // Both queries start false and change with the shadow settings, so the bridge asks the system
    // on each call rather than remembering an answer.
    assertFalse(bridge.canInstallUpdates());
    shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
    assertTrue(bridge.canInstallUpdates());
    assertFalse(bridge.batteryUnrestricted());
    shadowOf(a.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(a.getPackageName(), true);
    assertTrue(bridge.batteryUnrestricted());
    // Opening battery settings starts the system's battery-optimisation settings screen.
    bridge.openBatterySettings();
    assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void pageDownloadsGoToDownloadManager() {
    String url = "https://app.talkroom.example/files/report.pdf";
    // The cookie set for the URL must reappear as the request's Cookie header.
    CookieManager.getInstance().setCookie(url, "session=s");
    // A null Content-Disposition leaves the name to the URL, so the file lands as report.pdf in
    // the public Downloads folder.
    shadowOf(a.webView).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 3);
    ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(a.getSystemService(DownloadManager.class)).getRequest(0));
    assertEquals(Uri.parse(url), r.getUri());
    assertTrue(r.getRequestHeaders().contains(Pair.create("Cookie", "session=s")));
    assertTrue(r.getRequestHeaders().contains(Pair.create("User-Agent", "agent")));
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    assertEquals(Uri.fromFile(new File(downloads, "report.pdf")), r.getDestination());
    assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, r.getNotificationVisibility());
  }

  @Test
  public void downloadAndInstallRefusesBadLinks() throws Exception {
    // Refused: plain http, a subdomain of the app host, a path that is no APK, and text that is no
    // URL; each must yield the bad link error.
    for (String link : new String[]{"http://app.talkroom.example/a.apk", "https://x.app.talkroom.example/a.apk",
        "https://app.talkroom.example/a.zip", "not a link"}) {
      // Evaluating an empty script first resets the last evaluated script, so each pass checks its
      // own error rather than the previous one.
      a.webView.evaluateJavascript("", null);
      bridge.downloadAndInstall(link);
      assertEquals(link, "window.__cfUpdate && window.__cfUpdate({ error: 'bad link' })",
          shadowOf(a.webView).getLastEvaluatedJavascript());
    }
  }

  @Test
  public void downloadAndInstallHandsTheServersApkToTheInstaller() throws Exception {
    File apk = tmp.newFile("app-2.apk");
    Files.write(apk.toPath(), new byte[]{1, 2, 3});
    // The server accepts session=s and serves this three-byte file; the test expects any other APK
    // name to get a 404.
    Server server = new Server("session=s", apk);
    try {
      CookieManager.getInstance().setCookie("https://app.talkroom.example", "session=s");
      bridge.downloadAndInstall("https://app.talkroom.example/releases/app-2.apk");
      // The download runs off the main thread, so the test polls until the installer activity
      // starts.
      Intent i = PririRioServiceTest.waitFor(() -> shadowOf(app).getNextStartedActivity());
      assertEquals(Intent.ACTION_VIEW, i.getAction());
      assertEquals("application/vnd.android.package-archive", i.getType());
      assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
      // Reading the intent's content URI returns the same three bytes, so what the installer gets
      // is the file copied into the cache.
      try (InputStream in = a.getContentResolver().openInputStream(i.getData())) {
        assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
      }
      bridge.downloadAndInstall("https://app.talkroom.example/releases/app-3.apk");
      PririRioServiceTest.waitFor(() -> "window.__cfUpdate && window.__cfUpdate({ error: 'HTTP 404' })"
          .equals(shadowOf(a.webView).getLastEvaluatedJavascript()));
      // The failed download starts no installer.
      assertNull(shadowOf(app).getNextStartedActivity());
    } finally {
      server.stop();
    }
  }
}
