// Stand-in for the library's service helper.
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class y {
  /** The API 34+ foreground start, typed as the manifest declares. */
  public static void m(Service service, Notification n) {
    service.startForeground(1, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
  }
}
