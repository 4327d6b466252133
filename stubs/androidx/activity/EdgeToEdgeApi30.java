// Stand-in for the library's edge-to-edge setup from API 30.
package androidx.activity;

import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsControllerCompat;

public class EdgeToEdgeApi30 extends EdgeToEdgeApi29 {
  @Override
  public void adjustLayoutInDisplayCutoutMode(Window window) {
    window.getAttributes().layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
  }

  @Override
  WindowInsetsControllerCompat.Impl controller(Window window) {
    return new WindowInsetsControllerCompat.Impl30(window);
  }
}
