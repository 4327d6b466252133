// Stand-in for the library's system bar style.
package androidx.activity;

import android.content.res.Configuration;
import android.content.res.Resources;

import kotlin.jvm.functions.Function1;

public final class SystemBarStyle {
  /** auto()'s default: whether the resources' configuration is in night mode. */
  public static final Function1<Resources, Boolean> DETECT_DARK_MODE = resources ->
      (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

  private final int lightScrim, darkScrim;

  /** The caller asks {@code detectDarkMode} for the theme itself and hands setUp the answer. */
  public SystemBarStyle(int lightScrim, int darkScrim, Function1<Resources, Boolean> detectDarkMode) {
    // detectDarkMode is dropped in this stub; the library's style keeps it, and enableEdgeToEdge
    // calls it with the view's resources to choose the scrim.
    this.lightScrim = lightScrim;
    this.darkScrim = darkScrim;
  }

  int scrim(boolean isDark) {
    return isDark ? darkScrim : lightScrim;
  }
}
