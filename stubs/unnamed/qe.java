// Stand-in for the library's edge-to-edge setup, API 28.
package unnamed;

import android.view.Window;
import android.view.WindowManager;

public class qe extends pe {
  @Override
  public void a(Window window) {
    window.getAttributes().layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
  }
}
