// Stand-in for the library's bar controller from API 30: WindowInsetsController appearance.
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public final class db0 extends ju {
  private final WindowInsetsController controller;

  public db0(Window window) {
    controller = window.getInsetsController();
  }

  @Override
  public void l(boolean light) {
    int f = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
    controller.setSystemBarsAppearance(light ? f : 0, f);
  }

  @Override
  public void k(boolean light) {
    int f = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
    controller.setSystemBarsAppearance(light ? f : 0, f);
  }
}
