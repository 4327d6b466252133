/*
 * Test that launches MainActivity through the package's launch intent, as the launcher would, with
 * a talkroom.Server running, and prints what the launch set up: the activity class, the page URL,
 * the bridge object, the system UI flags, the bar appearance and the window background colour. It
 * asserts nothing; its output is the record of the launch state.
 */
package app.priririo.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import talkroom.Server;

/** The README's start: launches the app as the launcher does, with the server stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Exception {
    Server server = new Server("session=demo", new File("none.apk"));
    try {
      // The launch intent comes from the manifest's launcher entry, so its component names the
      // activity the launcher would start.
      Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.priririo.mobile");
      MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
      ShadowWebView page = shadowOf(a.webView);
      Window w = a.getWindow();
      // Flags and appearance print in hex so the individual bits can be read.
      System.out.println("Launched " + launch.getComponent().getClassName() + "\nPage loaded: " + page.getLastLoadedUrl()
          + "\nwindow.PririRioNative: " + page.getJavascriptInterface("PririRioNative")
          + "\nSystem UI flags: 0x" + Integer.toHexString(w.getDecorView().getSystemUiVisibility())
          + "\nSystem bar appearance: 0x" + Integer.toHexString(w.getInsetsController().getSystemBarsAppearance())
          + "\nBackground: #" + Integer.toHexString(((ColorDrawable) w.getDecorView().getBackground()).getColor()));
    } finally {
      // The server is stopped even when the launch throws.
      server.stop();
    }
  }
}
