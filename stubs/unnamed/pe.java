// Stand-in for the library's edge-to-edge setup, base level.
package unnamed;

import android.view.View;
import android.view.Window;

public class pe {
  /** Draws behind the system bars, coloured with each style's scrim, their icons matching the theme. */
  public void b(h50 status, h50 nav, Window window, View decor, boolean statusDark, boolean navDark) {
    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    window.setStatusBarColor(status.scrim(statusDark));
    window.setNavigationBarColor(nav.scrim(navDark));
    ju bars = controller(window);
    bars.l(!statusDark);
    bars.k(!navDark);
  }

  ju controller(Window window) {
    return new cb0(window);
  }

  /** Display cut-out mode: left as it is. */
  public void a(Window window) {
  }
}
