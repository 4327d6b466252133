/*
 * Robolectric tests of MainActivity's launch, back handling, lifecycle hooks into the page and
 * notification clearing, plus PermissionHelper's manifest and grant checks. Each test builds its
 * own activity with setup, which runs create, start and resume, then inspects the window, the
 * ShadowWebView and the shadow application for what the activity did.
 */
package app.priririo.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void launchShowsThePageEdgeToEdge() {
    // The preference is written before the activity is built so the launch reads it; the last
    // assertion then expects PririRioService to have been started.
    app.getSharedPreferences("priririo", 0).edit().putBoolean("background_notifications", true).apply();
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    View decor = a.getWindow().getDecorView();
    assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    // Masking with 24 and comparing with 24 requires both light-bar flags, status and navigation,
    // not just one of them.
    assertEquals(24, a.getWindow().getInsetsController().getSystemBarsAppearance() & 24); // light bars
    assertEquals(0xfff5f5f5, ((ColorDrawable) decor.getBackground()).getColor());
    View content = a.findViewById(android.R.id.content);
    // A 24 px status bar and a 300 px keyboard; the listener on the content view must turn them
    // into top and bottom padding.
    content.dispatchApplyWindowInsets(new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 0))
        .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300)).build());
    assertEquals(24, content.getPaddingTop());
    assertEquals(300, content.getPaddingBottom());
    ShadowWebView page = shadowOf(a.webView);
    // The WebView itself is the activity's content view, with no layout around it.
    assertSame(a.webView, shadowOf(a).getContentView());
    assertEquals("https://app.talkroom.example", page.getLastLoadedUrl());
    // The bridge object is exposed to the page's JavaScript under the name PririRioNative.
    assertTrue(page.getJavascriptInterface("PririRioNative") instanceof MainActivity.NativeBridge);
    assertNotNull(page.getDownloadListener());
    assertEquals(PririRioService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void backIsOfferedToThePageFirst() {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    a.onBackPressed();
    ShadowWebView page = shadowOf(a.webView);
    // Back is first offered to the page as a script that yields '1' when window.__cfBack exists
    // and returns true.
    assertEquals("(window.__cfBack && window.__cfBack()) ? '1' : '0'", page.getLastEvaluatedJavascript());
    // The callbacks get the JSON-quoted strings WebView would pass: "1" keeps the task in front,
    // "0" moves it back.
    page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"1\"");
    assertFalse(shadowOf(a).isTaskMovedToBack());
    page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"0\"");
    assertTrue(shadowOf(a).isTaskMovedToBack());
    // Moving back must not finish the activity, so the page stays loaded.
    assertFalse(a.isFinishing());
    a = Robolectric.buildActivity(MainActivity.class).setup().get();
    // With no WebView, back moves the task back directly instead of asking the page.
    a.webView = null;
    a.onBackPressed();
    assertTrue(shadowOf(a).isTaskMovedToBack());
  }

  @Test
  public void thePageHearsPauseAndAFinishingDestroy() {
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().pause();
    ShadowWebView page = shadowOf(c.get().webView);
    // MainActivity.resumed is static, so the service can read it; pause clears it and resume sets
    // it.
    assertFalse(MainActivity.resumed);
    assertEquals("window.__priririoHidden && window.__priririoHidden()", page.getLastEvaluatedJavascript());
    c.resume();
    assertTrue(MainActivity.resumed);
    // finish before destroy makes this a finishing destroy, the case in which the page is told it
    // is closing.
    c.get().finish();
    c.pause().stop().destroy();
    assertEquals("window.__priririoClosing && window.__priririoClosing()", page.getLastEvaluatedJavascript());
  }

  @Test
  public void resumeClearsCallNotificationsOnly() {
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().pause();
    NotificationManager nm = app.getSystemService(NotificationManager.class);
    // Id 1 on the calls channel and id 2 on the messages channel; resume must cancel only the
    // first.
    nm.notify(1, new Notification.Builder(app, "calls").build());
    nm.notify(2, new Notification.Builder(app, "messages").build());
    c.resume();
    assertNull(shadowOf(nm).getNotification(1));
    assertNotNull(shadowOf(nm).getNotification(2));
  }

  @Test
  public void permissionsComeFromTheManifestAndTheGrants() {
    // INTERNET counts as requested because the manifest lists it, CAMERA does not.
    assertTrue(PermissionHelper.isPermissionRequested(app, Manifest.permission.INTERNET));
    assertFalse(PermissionHelper.isPermissionRequested(app, Manifest.permission.CAMERA));
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    assertTrue(PermissionHelper.hasAllPermissions(app, new String[]{Manifest.permission.INTERNET}));
    assertFalse(PermissionHelper.hasAllPermissions(app, new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA}));
    // An empty list counts as fully granted.
    assertTrue(PermissionHelper.hasAllPermissions(app, new String[0]));
  }
}
