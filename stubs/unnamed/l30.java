// Stand-in for the library's permission helper.
package unnamed;

import android.content.Context;
import android.os.Process;

public final class l30 {
  /** PERMISSION_GRANTED when this process holds the permission. */
  public static int g(Context context, String permission) {
    return context.checkPermission(permission, Process.myPid(), Process.myUid());
  }
}
