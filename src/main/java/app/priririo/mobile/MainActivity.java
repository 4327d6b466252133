package app.priririo.mobile;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.EdgeToEdge;
import androidx.activity.EdgeToEdgeApi26;
import androidx.activity.EdgeToEdgeApi28;
import androidx.activity.EdgeToEdgeApi29;
import androidx.activity.EdgeToEdgeApi30;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.SystemBarStyle;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Hosts the WebView and exposes NativeBridge to page scripts as window.PririRioNative.
 */
public final class MainActivity extends TauriActivity {
  /** True while the activity is between onResume and onPause. Written on the main thread,
   *  read from the service's worker thread. */
  public static volatile boolean resumed;

  public RustWebView webView;

  public final class NativeBridge {
    /** Turns background notifications on or off and starts or stops the foreground service.
     *  Persisted in SharedPreferences. */
    @JavascriptInterface
    public void setBackground(boolean enabled) {
      Context ctx = MainActivity.this;
      // apply() writes to disk later, but the in-memory value changes at once, so startIfEnabled
      // below reads the new value.
      ctx.getSharedPreferences("priririo", MODE_PRIVATE).edit().putBoolean("background_notifications", enabled).apply();
      if (enabled) {
        PririRioService.Companion.startIfEnabled(ctx);
      } else {
        // Stopping the service runs its onDestroy, which ends the worker loop.
        ctx.stopService(new Intent(ctx, PririRioService.class));
      }
    }

    /** Did the user opt in? The service start is gated on the same preference. */
    @JavascriptInterface
    public boolean backgroundOn() {
      return getSharedPreferences("priririo", MODE_PRIVATE).getBoolean("background_notifications", false);
    }

    /** Open an external link in another app. Only http(s)/mailto/tel are honoured so a
     *  hostile link can't trigger another scheme. */
    @JavascriptInterface
    public boolean openLink(String url) {
      Uri u = Uri.parse(url);
      // Lower-cased with Locale.ROOT so "HTTPS" passes and locale case rules cannot change the
      // match.
      String scheme = u.getScheme() != null ? u.getScheme().toLowerCase(Locale.ROOT) : null;
      // A link with no scheme, such as a relative or empty one, is refused.
      if (scheme == null || !CollectionsKt.listOf("http", "https", "mailto", "tel").contains(scheme)) return false;
      Intent i = new Intent(Intent.ACTION_VIEW, u).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      runOnUiThread(new LinkOpener(scheme, MainActivity.this, i, 1));
      return true;
    }

    /** FLAG_SECURE: block screenshots/recording and the recents thumbnail while on. */
    @JavascriptInterface
    public void protectScreen(boolean on) {
      runOnUiThread(() -> {
        Window w = MainActivity.this.getWindow();
        if (on) w.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else w.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
      });
    }

    /** Save base64 bytes under a sanitised file name: through MediaStore on Android 10+,
     *  else in the app's external Downloads folder. Returns true on success, false on failure. */
    @JavascriptInterface
    public boolean saveFile(String name, String mime, String b64) {
      try {
        // Invalid base64 throws IllegalArgumentException, which the catch below turns into false.
        byte[] bytes = Base64.decode(b64, Base64.DEFAULT);
        // Each of \ / : * ? " < > | becomes a space, e.g. "a/b:c.png" becomes "a b c.png".
        String cleaned = Pattern.compile("[\\\\/:*?\"<>|]").matcher(name).replaceAll(" ");
        // trim whitespace and space characters from both ends
        int start = 0;
        int end = cleaned.length();
        // isSpaceChar also matches no-break spaces, so this trims more than String.trim, which
        // removes only characters up to U+0020.
        while (start < end && (Character.isWhitespace(cleaned.charAt(start))
            || Character.isSpaceChar(cleaned.charAt(start)))) start++;
        while (end > start && (Character.isWhitespace(cleaned.charAt(end - 1))
            || Character.isSpaceChar(cleaned.charAt(end - 1)))) end--;
        String trimmed = cleaned.substring(start, end);
        // A name that is empty after cleaning becomes "Talkroom file".
        String safe = StringsKt.take(trimmed.isEmpty() ? "Talkroom file" : trimmed, 120);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // Images and videos go to their own collections, everything else to Downloads.
          Pair<Uri, String> target;
          // An empty MIME type matches neither prefix and goes to Downloads.
          if (mime.startsWith("image/")) {
            target = new Pair<>(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Talkroom");
          } else if (mime.startsWith("video/")) {
            target = new Pair<>(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Talkroom");
          } else {
            target = new Pair<>(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "Download/Talkroom");
          }
          Uri collection = target.getFirst();
          String relPath = target.getSecond();
          ContentValues cv = new ContentValues();
          cv.put(MediaStore.MediaColumns.DISPLAY_NAME, safe);
          cv.put(MediaStore.MediaColumns.MIME_TYPE, mime.isEmpty() ? "application/octet-stream" : mime);
          cv.put(MediaStore.MediaColumns.RELATIVE_PATH, relPath);
          Uri uri = getContentResolver().insert(collection, cv);
          // If insert or openOutputStream returns null, the method reports false.
          if (uri == null) return false;
          OutputStream out = getContentResolver().openOutputStream(uri);
          if (out == null) return false;
          try (OutputStream o = out) { o.write(bytes); }
          return true;
        } else {
          // App-specific external storage below Android 10. A file of the same name is
          // overwritten.
          File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
          if (dir == null) return false;
          File out = new File(dir, safe);
          try (FileOutputStream fos = new FileOutputStream(out)) { fos.write(bytes); }
          return true;
        }
      } catch (Exception e) {
        return false;
      }
    }

    /** True if this install may request package installs. */
    @JavascriptInterface
    public boolean canInstallUpdates() {
      return getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Download a release APK from the app's own server and hand it to the installer.
     * All checks happen before anything is fetched, because this bridge is callable
     * by any script that runs inside the WebView:
     *   1. same host as the app's server;
     *   2. https only;
     *   3. the path ends in .apk.
     * A rejected link is reported back through window.__cfUpdate.
     */
    @JavascriptInterface
    public void downloadAndInstall(String link) throws MalformedURLException {
      Activity activity = MainActivity.this;
      String host = new URL("https://app.talkroom.example").getHost();
      URL url;
      try {
        url = new URL(link);
      } catch (Throwable e) {
        // A link that does not parse is rejected below like any other bad link.
        url = null;
      }
      // The host must match exactly, so a subdomain of the app's server is rejected.
      if (url != null && "https".equals(url.getProtocol()) && host.equals(url.getHost())
          && url.getPath().endsWith(".apk")) {
        new Thread(new ServerTask(4, activity, url)).start();
        return;
      }
      activity.runOnUiThread(
          new ServerTask(3, activity, "window.__cfUpdate && window.__cfUpdate({ error: 'bad link' })"));
    }

    /** Opens the battery optimisation settings. */
    @JavascriptInterface
    public void openBatterySettings() {
      runOnUiThread(new BackgroundTask(5, MainActivity.this));
    }

    /** True if this app is exempt from battery optimisation. */
    @JavascriptInterface
    public boolean batteryUnrestricted() {
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      return pm.isIgnoringBatteryOptimizations(getPackageName());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Edge-to-edge with system bar styles chosen for the current theme.
    Function1<Resources, Boolean> detectDark = SystemBarStyle.DETECT_DARK_MODE;
    SystemBarStyle statusBarStyle = new SystemBarStyle(Color.TRANSPARENT, Color.TRANSPARENT, detectDark);
    SystemBarStyle navigationBarStyle =
        new SystemBarStyle(EdgeToEdge.DefaultLightScrim, EdgeToEdge.DefaultDarkScrim, detectDark);
    View decor = getWindow().getDecorView();
    // Both flags come from the same detector and the same resources, so they are always equal.
    boolean statusBarIsDark = detectDark.invoke(decor.getResources());
    boolean navigationBarIsDark = detectDark.invoke(decor.getResources());
    int sdk = Build.VERSION.SDK_INT;
    EdgeToEdgeApi26 edgeToEdge;
    // The newest matching variant is used.
    if (sdk >= Build.VERSION_CODES.R) {
      edgeToEdge = new EdgeToEdgeApi30();
    } else if (sdk >= Build.VERSION_CODES.Q) {
      edgeToEdge = new EdgeToEdgeApi29();
    } else if (sdk >= Build.VERSION_CODES.P) {
      edgeToEdge = new EdgeToEdgeApi28();
    } else {
      edgeToEdge = new EdgeToEdgeApi26();
    }
    edgeToEdge.setUp(statusBarStyle, navigationBarStyle, getWindow(), decor, statusBarIsDark, navigationBarIsDark);
    edgeToEdge.adjustLayoutInDisplayCutoutMode(getWindow());
    super.onCreate(savedInstanceState);

    // Window insets listener on the content view.
    findViewById(android.R.id.content).setOnApplyWindowInsetsListener(new InsetsPadding(13));

    // ARGB with alpha 0xff, so the background is fully opaque.
    getWindow().getDecorView().setBackgroundColor(0xfff5f5f5);
    Window window = getWindow();
    WindowInsetsControllerCompat.Impl barsController;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      barsController = new WindowInsetsControllerCompat.Impl30(window);
    } else {
      barsController = new WindowInsetsControllerCompat.Impl26(window);
    }
    barsController.setAppearanceLightStatusBars(true);
    barsController.setAppearanceLightNavigationBars(true);
  }

  @Override
  public void onWebViewCreate(RustWebView view) {
    this.webView = view;
    // Page scripts reach NativeBridge under this name.
    view.addJavascriptInterface(new NativeBridge(), "PririRioNative");
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public final void handleOnBackPressed() {
        // Hardware back is offered to the page first.
        WebView wv = MainActivity.this.webView;
        // With no WebView, back moves the task behind others instead of finishing the activity.
        if (wv == null) {
          MainActivity.this.moveTaskToBack(true);
          return;
        }
        // __cfBack returns truthy when the page handled back; the script yields '1' or '0' to the
        // callback.
        wv.evaluateJavascript("(window.__cfBack && window.__cfBack()) ? '1' : '0'",
            new PageBackCallback(MainActivity.this));
      }
    });

    // Start the background-notification service if the user enabled it.
    PririRioService.Companion.startIfEnabled(this);

    // Downloads started by the page.
    view.setDownloadListener(new PageDownloadListener(MainActivity.this));
  }

  @Override
  public void onResume() {
    super.onResume();
    // The service reads this flag to suppress message and call notifications while the app is in
    // front.
    resumed = true;
    // The app is in front: clear any call notifications.
    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Only notifications on the calls channel are cancelled. Each one is cancelled by id alone,
    // without a tag.
    StatusBarNotification[] active = nm.getActiveNotifications();
    List<StatusBarNotification> calls = new ArrayList<>();
    for (StatusBarNotification sbn : active) {
      if ("calls".equals(sbn.getNotification().getChannelId())) calls.add(sbn);
    }
    for (StatusBarNotification sbn : calls) nm.cancel(sbn.getId());
  }

  @Override
  public void onPause() {
    // Set before super.onPause() so the service thread sees the new state.
    resumed = false;
    // Tell the page it is going to the background.
    WebView wv = webView;
    if (wv != null) wv.evaluateJavascript("window.__priririoHidden && window.__priririoHidden()", null);
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // Tell the page the activity is finishing for good (not on a configuration change).
    if (isFinishing()) {
      WebView wv = webView;
      if (wv != null) wv.evaluateJavascript("window.__priririoClosing && window.__priririoClosing()", null);
    }
    super.onDestroy();
  }
}
