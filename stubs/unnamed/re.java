// Stand-in for the library's edge-to-edge setup, API 29: no enforced bar contrast.
package unnamed;

import android.view.View;
import android.view.Window;

public class re extends qe {
  @Override
  public void b(h50 status, h50 nav, Window window, View decor, boolean statusDark, boolean navDark) {
    super.b(status, nav, window, decor, statusDark, navDark);
    window.setStatusBarContrastEnforced(false);
    window.setNavigationBarContrastEnforced(false);
  }
}
