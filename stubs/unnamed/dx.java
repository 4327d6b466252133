// Stand-in for the library's pair.
package unnamed;

public final class dx {
  public final Object d, e;

  public dx(Object d, Object e) {
    this.d = d;
    this.e = e;
  }
}
