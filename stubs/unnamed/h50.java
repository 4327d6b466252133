// Stand-in for the library's system bar style.
package unnamed;

public final class h50 {
  public final int lightScrim, darkScrim;
  public final g50 detector;

  public h50(int lightScrim, int darkScrim, g50 detector) {
    this.lightScrim = lightScrim;
    this.darkScrim = darkScrim;
    this.detector = detector;
  }

  int scrim(boolean dark) {
    return dark ? darkScrim : lightScrim;
  }
}
