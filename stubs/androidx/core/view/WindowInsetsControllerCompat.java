// Stand-in for the library's system-bar appearance controller: below API 30 by system UI visibility
// flags, from API 30 by WindowInsetsController appearance.
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
  public abstract static class Impl {
    /** Light status bars: dark icons. */
    public abstract void setAppearanceLightStatusBars(boolean light);

    /** Light navigation bars: dark icons. */
    public abstract void setAppearanceLightNavigationBars(boolean light);
  }

  public static final class Impl26 extends Impl {
    private final View decor;

    public Impl26(Window window) {
      decor = window.getDecorView();
    }

    /**
     * Only toggles the visibility flag, unlike the library, which also clears the translucent-bar
     * window flag and sets FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
     */
    private void set(int flag, boolean on) {
      int v = decor.getSystemUiVisibility();
      decor.setSystemUiVisibility(on ? v | flag : v & ~flag);
    }

    @Override
    public void setAppearanceLightStatusBars(boolean light) {
      set(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
      set(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }
  }

  public static final class Impl30 extends Impl {
    private final WindowInsetsController controller;

    public Impl30(Window window) {
      controller = window.getInsetsController();
    }

    @Override
    public void setAppearanceLightStatusBars(boolean light) {
      int f = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
      controller.setSystemBarsAppearance(light ? f : 0, f);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
      int f = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
      controller.setSystemBarsAppearance(light ? f : 0, f);
    }
  }
}
