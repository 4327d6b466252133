// Stand-in for the app framework's generated base activity: the page in a RustWebView.
package app.priririo.mobile;

import android.app.Activity;
import android.os.Bundle;

import unnamed.ky;
import unnamed.lw;

public abstract class TauriActivity extends Activity {
  /** The back dispatcher, made once. */
  public final ky u = new ky(() -> new lw(super::onBackPressed));

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    RustWebView view = new RustWebView(this);
    setContentView(view);
    onWebViewCreate(view);
    view.loadUrl("https://app.talkroom.example");
  }

  public void onWebViewCreate(RustWebView view) {
  }

  @Override
  public void onBackPressed() {
    ((lw) u.a()).b();
  }
}
