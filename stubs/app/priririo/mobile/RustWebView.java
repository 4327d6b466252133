// Stand-in for the app framework's WebView.
package app.priririo.mobile;

import android.content.Context;
import android.webkit.WebView;

public class RustWebView extends WebView {
  public RustWebView(Context context) {
    super(context);
    getSettings().setJavaScriptEnabled(true);
    getSettings().setDomStorageEnabled(true);
  }
}
