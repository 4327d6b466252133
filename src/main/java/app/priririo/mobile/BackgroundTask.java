/*
 * Runnable whose int code picks the job: code 1 runs PririRioService's reconnect loop on a worker
 * thread, calling streamEvents again and again while the service's running flag stays set; code 5
 * opens the system's battery-optimisation settings from the Activity in a. The Object argument is
 * cast to the type each code needs, so a code paired with the wrong object throws
 * ClassCastException.
 */
package app.priririo.mobile;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/** Keeping the background connection. 1: the service's live loop; 5: opens the battery optimisation settings. */
public final class BackgroundTask implements Runnable {
  private final int i;
  private final Object a;

  public BackgroundTask(int i, Object a) {
    this.i = i;
    this.a = a;
  }

  @Override
  public void run() {
    switch (i) {
      case 1:
        PririRioService service = (PririRioService) a;
        // The interrupt from onDestroy ends the loop.
        try {
          while (service.running) {
            // Pause before the next attempt: 30 s after a false return or a failure, 2 s when
            // streamEvents returns true, so a refused or broken connection is retried slowly.
            long wait = 30000;
            try {
              if (service.streamEvents()) wait = 2000;
            } catch (InterruptedException e) {
              return;
            } catch (Exception e) {
              // wait longer, then connect again
            }
            Thread.sleep(wait);
          }
        } catch (InterruptedException e) {
          return;
        }
        break;
      case 5:
        ((Activity) a).startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        break;
    }
  }
}
