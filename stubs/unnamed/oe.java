// Stand-in for the library's default scrims.
package unnamed;

public final class oe {
  /** Translucent white, for a light theme. */
  public static int a = 0xe6ffffff;
  /** Translucent dark grey, for a dark theme. */
  public static int b = 0x801b1b1b;
}
