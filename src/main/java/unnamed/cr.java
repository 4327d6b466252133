package unnamed;

import android.webkit.ValueCallback;

import app.priririo.mobile.MainActivity;

/** The page's answer to back, JSON-encoded: "1" means it handled back, else the task moves back. */
public final class cr implements ValueCallback<String> {
  private final MainActivity activity;

  public cr(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceiveValue(String value) {
    if (!"\"1\"".equals(value)) activity.moveTaskToBack(true);
  }
}
