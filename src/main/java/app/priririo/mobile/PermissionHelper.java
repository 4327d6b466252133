/*
 * Answers two permission questions for a Context: whether the app's manifest requests a given
 * permission, and whether every permission in an array is currently granted.
 */
package app.priririo.mobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;

public final class PermissionHelper {
  /**
   * True when the app manifest requests {@code perm}.
   */
  public static boolean isPermissionRequested(Context context, String perm) {
    String[] requested = null;
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo p;
      // Android 13 and later take the flags wrapped in PackageInfoFlags, while older versions take
      // the plain int flag.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        p = pm.getPackageInfo(context.getPackageName(),
            PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS));
      } else {
        p = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
      }
      requested = p != null ? p.requestedPermissions : null;
    } catch (Exception ignored) {
      requested = null;
    }
    // requestedPermissions is null when the manifest requests nothing, which also yields false.
    return requested != null && new ArrayList<>(ArraysKt.asList(requested)).contains(perm);
  }

  /**
   * Stops at the first permission that is not granted; an empty array returns true.
   */
  public static boolean hasAllPermissions(Context context, String[] permissions) {
    for (String permission : permissions) {
      if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
    }
    return true;
  }
}
