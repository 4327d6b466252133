// Stand-in for the library's default scrims.
package androidx.activity;

public final class EdgeToEdge {
  /** Translucent white, for a light theme. */
  public static final int DefaultLightScrim = 0xe6ffffff;
  /** Translucent dark grey, for a dark theme. */
  public static final int DefaultDarkScrim = 0x801b1b1b;
}
