// Stand-in for the library's edge-to-edge setup, API 30.
package unnamed;

import android.view.Window;
import android.view.WindowManager;

public class se extends re {
  @Override
  public void a(Window window) {
    window.getAttributes().layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
  }

  @Override
  ju controller(Window window) {
    return new db0(window);
  }
}
