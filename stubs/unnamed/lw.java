// Stand-in for the library's back dispatcher: the newest enabled callback takes a back press.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class lw {
  private final List<ew> callbacks = new ArrayList<>();
  private final Runnable fallback;

  /** {@code fallback} is the activity's default back. */
  public lw(Runnable fallback) {
    this.fallback = fallback;
  }

  public void a(Object owner, ew callback) {
    callbacks.add(callback);
  }

  /** A back press. */
  public void b() {
    for (int i = callbacks.size() - 1; i >= 0; i--) {
      if (callbacks.get(i).e) {
        callbacks.get(i).a();
        return;
      }
    }
    fallback.run();
  }
}
