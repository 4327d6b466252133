// Stand-in for the library's view helper.
package unnamed;

import android.view.View;

public final class u80 {
  public static void u(View view, View.OnApplyWindowInsetsListener listener) {
    view.setOnApplyWindowInsetsListener(listener);
  }
}
