// Stand-in for the app framework's generated base activity: the page in a RustWebView.
package app.priririo.mobile;

import android.app.Activity;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;

public abstract class TauriActivity extends Activity {
  private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(super::onBackPressed);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    RustWebView view = new RustWebView(this);
    setContentView(view);
    onWebViewCreate(view);
    // Fixed address; in the framework, native code, not this activity, loads the page.
    view.loadUrl("https://app.talkroom.example");
  }

  public void onWebViewCreate(RustWebView view) {
  }

  public OnBackPressedDispatcher getOnBackPressedDispatcher() {
    return onBackPressedDispatcher;
  }

  @Override
  public void onBackPressed() {
    onBackPressedDispatcher.onBackPressed();
  }
}
