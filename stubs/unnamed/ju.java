// Stand-in for the library's system-bar appearance controller.
package unnamed;

public abstract class ju {
  /** Light status bars: dark icons. */
  public abstract void l(boolean light);

  /** Light navigation bars: dark icons. */
  public abstract void k(boolean light);
}
