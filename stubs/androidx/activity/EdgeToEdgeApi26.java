// Stand-in for the library's edge-to-edge setup from API 26.
package androidx.activity;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

public class EdgeToEdgeApi26 {
  /** Draws behind the system bars, coloured with each style's scrim, their icons matching the theme. */
  public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
      boolean statusBarIsDark, boolean navigationBarIsDark) {
    view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    window.setStatusBarColor(statusBarStyle.scrim(statusBarIsDark));
    window.setNavigationBarColor(navigationBarStyle.scrim(navigationBarIsDark));
    WindowInsetsControllerCompat.Impl controller = controller(window);
    controller.setAppearanceLightStatusBars(!statusBarIsDark);
    controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
  }

  WindowInsetsControllerCompat.Impl controller(Window window) {
    return new WindowInsetsControllerCompat.Impl26(window);
  }

  /** Display cut-out mode: left as it is. */
  public void adjustLayoutInDisplayCutoutMode(Window window) {
  }
}
