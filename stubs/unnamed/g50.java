// Stand-in for the library's dark-theme detector.
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

public final class g50 {
  public static final g50 e = new g50();

  /** A Boolean: whether the resources' configuration is in night mode. */
  public Object d(Object resources) {
    int mode = ((Resources) resources).getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    return mode == Configuration.UI_MODE_NIGHT_YES;
  }
}
