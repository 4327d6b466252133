/*
 * Window-insets listener picked by an int code; code 13 sets the view's padding to the area
 * covered by the system bars and, from API 30, the keyboard, so content drawn edge to edge stays
 * clear of them. Other codes leave the view alone.
 */
package app.priririo.mobile;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/** Window-insets listeners. 13: pads the view by the system bars and the keyboard. */
public final class InsetsPadding implements View.OnApplyWindowInsetsListener {
  private final int i;

  public InsetsPadding(int i) {
    this.i = i;
  }

  @Override
  public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
    switch (i) {
      case 13:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          // The combined mask gives the larger value of the two types per side; a 24 px status bar
          // on top and a 300 px keyboard at the bottom give padding 0, 24, 0, 300.
          Insets in = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.ime());
          v.setPadding(in.left, in.top, in.right, in.bottom);
        } else {
          v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
              insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
      default:
        return insets;
    }
  }
}
