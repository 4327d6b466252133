// Stand-in for the library's string helper.
package unnamed;

public final class p40 {
  /** Caps a file name at its first 120 characters. */
  public static String G(String name) {
    return name.length() > 120 ? name.substring(0, 120) : name;
  }
}
