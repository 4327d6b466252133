// Stand-in for the library's package-info flags.
package unnamed;

import android.content.pm.PackageManager;

public final class a0 {
  public static PackageManager.PackageInfoFlags b() {
    return PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
  }
}
