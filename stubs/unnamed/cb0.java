// Stand-in for the library's bar controller below API 30: system UI visibility flags.
package unnamed;

import android.view.View;
import android.view.Window;

public final class cb0 extends ju {
  private final View decor;

  public cb0(Window window) {
    decor = window.getDecorView();
  }

  private void set(int flag, boolean on) {
    int v = decor.getSystemUiVisibility();
    decor.setSystemUiVisibility(on ? v | flag : v & ~flag);
  }

  @Override
  public void l(boolean light) {
    set(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
  }

  @Override
  public void k(boolean light) {
    set(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
  }
}
