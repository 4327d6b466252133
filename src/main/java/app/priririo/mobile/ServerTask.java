/*
 * Runnable for server and page work, picked by an int code with two Object arguments cast per
 * code. Code 1 POSTs a ringing signal carrying call id a to room b's signal endpoint; code 3 runs
 * script b in MainActivity a's WebView and must run on the UI thread; code 4 downloads the APK at
 * URL b into the cache and opens the package installer on it. Code 4 does network I/O, so it runs
 * off the main thread and reports any failure to the page by posting a code 3 task through
 * runOnUiThread.
 */
package app.priririo.mobile;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;

/**
 * Work with the app's server and page. 1: tells the server this device rings for a 1:1 call;
 * 3: runs a script in the page; 4: downloads an update APK and hands it to the installer.
 */
public final class ServerTask implements Runnable {
  private final int i;
  private final Object a, b;

  public ServerTask(int i, Object a, Object b) {
    this.i = i;
    this.a = a;
    this.b = b;
  }

  /**
   * Every server request carries the WebView's cookie for the site root, so it uses the same
   * signed-in session as the page.
   */
  private static HttpURLConnection open(URL url) throws IOException {
    HttpURLConnection c = (HttpURLConnection) url.openConnection();
    c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie("https://app.talkroom.example"));
    return c;
  }

  @Override
  public void run() {
    switch (i) {
      case 1:
        try {
          HttpURLConnection c = open(new URL("https://app.talkroom.example/api/rooms/" + b + "/signal"));
          c.setRequestMethod("POST");
          c.setDoOutput(true);
          c.setRequestProperty("Content-Type", "application/json");
          // For a = c1 the body is {"kind":"ringing","callId":"c1"}; any failure up to the reply
          // is swallowed below.
          String body = new JSONObject().put("kind", "ringing").put("callId", a).toString();
          try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
          }
          // Reading the response code sends the request and waits for the reply; the code itself
          // is not checked.
          c.getResponseCode();
          c.disconnect();
        } catch (Exception ignored) {
          // the ring goes on without the signal
        }
        break;
      case 3:
        WebView wv = ((MainActivity) a).webView;
        // Without a WebView the script is skipped silently.
        if (wv != null) wv.evaluateJavascript((String) b, null);
        break;
      case 4:
        Activity activity = (Activity) a;
        try {
          HttpURLConnection c = open((URL) b);
          // Any status other than 200 fails with its code, e.g. a 404 reaches the page as error
          // 'HTTP 404'.
          if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + c.getResponseCode());
          File apk = new File(activity.getCacheDir(), "update.apk");
          try (InputStream in = c.getInputStream()) {
            // A previous update.apk in the cache is overwritten.
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
          // The installer reads the file through a FileProvider content URI, which needs a
          // provider declared with this authority; the read grant lets the installer open that
          // URI.
          activity.startActivity(new Intent(Intent.ACTION_VIEW)
              .setDataAndType(FileProvider.getUriForFile(activity, "app.priririo.mobile.fileprovider", apk),
                  "application/vnd.android.package-archive")
              .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
          // Single quotes, backslashes and newlines become spaces so the message cannot end the
          // single-quoted JavaScript string; a null message becomes the text null.
          String reason = String.valueOf(e.getMessage()).replaceAll("['\\\\\\n]", " ");
          // evaluateJavascript must run on the UI thread, so the error script goes through
          // runOnUiThread.
          activity.runOnUiThread(
              new ServerTask(3, activity, "window.__cfUpdate && window.__cfUpdate({ error: '" + reason + "' })"));
        }
        break;
    }
  }
}
