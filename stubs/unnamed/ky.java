// Stand-in for the library's lazy value: made on first use, then kept.
package unnamed;

import java.util.function.Supplier;

public final class ky {
  private Supplier<?> f;
  private Object v;

  public ky(Supplier<?> f) {
    this.f = f;
  }

  public synchronized Object a() {
    if (f != null) {
      v = f.get();
      f = null;
    }
    return v;
  }
}
