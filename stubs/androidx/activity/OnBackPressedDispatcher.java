// Stand-in for the library's back dispatcher: the newest enabled callback takes a back press.
package androidx.activity;

import java.util.ArrayList;
import java.util.List;

public final class OnBackPressedDispatcher {
  private final List<OnBackPressedCallback> callbacks = new ArrayList<>();
  private final Runnable fallback;

  /** {@code fallback} is the activity's default back. */
  public OnBackPressedDispatcher(Runnable fallback) {
    this.fallback = fallback;
  }

  /**
   * owner is ignored and the callback stays registered for good, unlike the library, where
   * addCallback ties it to the LifecycleOwner, active only while started and removed on destroy.
   */
  public void addCallback(Object owner, OnBackPressedCallback callback) {
    callbacks.add(callback);
  }

  public void onBackPressed() {
    for (int i = callbacks.size() - 1; i >= 0; i--) {
      if (callbacks.get(i).enabled) {
        callbacks.get(i).handleOnBackPressed();
        return;
      }
    }
    fallback.run();
  }
}
