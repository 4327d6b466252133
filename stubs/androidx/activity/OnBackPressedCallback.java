// Stand-in for the library's back callback.
package androidx.activity;

public abstract class OnBackPressedCallback {
  /**
   * Fixed at construction in this stub, which has no setter; the library's callback can be
   * switched with setEnabled, and the dispatcher skips it while disabled.
   */
  boolean enabled;

  public OnBackPressedCallback(boolean enabled) {
    this.enabled = enabled;
  }

  public abstract void handleOnBackPressed();
}
