// Stand-in for the library's system bar style.
package unnamed;

public final class h50 {
  private final int lightScrim, darkScrim;

  /** The caller asks {@code detector} for the theme itself and hands pe the answer. */
  public h50(int lightScrim, int darkScrim, g50 detector) {
    this.lightScrim = lightScrim;
    this.darkScrim = darkScrim;
  }

  int scrim(boolean dark) {
    return dark ? darkScrim : lightScrim;
  }
}
