// Stand-in for the library's back callback.
package unnamed;

public abstract class ew {
  public boolean e;

  public ew(boolean enabled) {
    e = enabled;
  }

  public abstract void a();
}
