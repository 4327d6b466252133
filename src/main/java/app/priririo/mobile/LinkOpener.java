/*
 * Runnable that, for code 1, starts the given Intent from the Activity; when no installed app
 * handles it, the ActivityNotFoundException is caught and a warning naming the link's scheme is
 * logged under the tag PririRio, so the caller never sees the failure.
 */
package app.priririo.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

/** UI-thread starts. 1: opens a link in another app. */
public final class LinkOpener implements Runnable {
  private final String scheme;
  private final Activity activity;
  private final Intent intent;
  private final int i;

  public LinkOpener(String scheme, Activity activity, Intent intent, int i) {
    this.scheme = scheme;
    this.activity = activity;
    this.intent = intent;
    this.i = i;
  }

  @Override
  public void run() {
    switch (i) {
      case 1:
        try {
          activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Log.w("PririRio", "No app opens " + scheme + " links");
        }
        break;
    }
  }
}
