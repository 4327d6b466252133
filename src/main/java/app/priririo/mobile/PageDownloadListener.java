/*
 * WebView download listener that queues each file the page downloads with the system
 * DownloadManager, so the transfer runs in the system service, ends in the public Downloads folder
 * and shows a notification on completion.
 */
package app.priririo.mobile;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/** Hands the page's downloads to DownloadManager, into the public Downloads folder. */
public final class PageDownloadListener implements DownloadListener {
  private final MainActivity activity;

  public PageDownloadListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
      long contentLength) {
    // The WebView's cookie for the URL and its user agent go onto the request so the server sees
    // the same session; the name comes from URL, Content-Disposition and MIME type, e.g. a URL
    // ending in report.pdf with no disposition gives report.pdf.
    DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url))
        .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
        .addRequestHeader("User-Agent", userAgent)
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
            URLUtil.guessFileName(url, contentDisposition, mimeType));
    ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(r);
  }
}
