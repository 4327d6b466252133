/*
 * Receives the result of the page's back script; evaluateJavascript hands back a JSON value, so
 * the string 1 arrives quoted, and anything else, including "0" or null, sends the task to the
 * background without finishing the activity.
 */
package app.priririo.mobile;

import android.webkit.ValueCallback;

/** The page's answer to back, JSON-encoded: "1" means it handled back, else the task moves back. */
public final class PageBackCallback implements ValueCallback<String> {
  private final MainActivity activity;

  public PageBackCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceiveValue(String value) {
    if (!"\"1\"".equals(value)) activity.moveTaskToBack(true);
  }
}
