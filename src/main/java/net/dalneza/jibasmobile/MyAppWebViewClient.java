/*
 * Keeps navigation to the configured host inside the WebView and hands every other link to the
 * system as an ACTION_VIEW intent. It also swaps in bundled error pages when a load fails or the
 * page title shows an object was not found.
 */
package net.dalneza.jibasmobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MyAppWebViewClient extends WebViewClient {
  UrlHandler urlHandler;

  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, String url) {
    String jBasHost = webView.getContext().getString(R.string.dalneza_host);

    boolean ret;
    String host = Uri.parse(url).getHost();
    // The host comparison is exact and case-sensitive; a URL with no host, such as a mailto link,
    // is treated as external.
    if (host != null && host.equals(jBasHost)) {
      urlHandler = new UrlHandler();
      url = urlHandler.modifyUrl(url);
      super.shouldOverrideUrlLoading(webView, url);
      // Returning false lets the WebView load the requested URL itself; the rewritten string only
      // reaches the super call and the log.
      ret = false;

      Log.d("URL", url);
    } else {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      try {
        // When no app can handle the link it is dropped silently, but it still counts as handled.
        webView.getContext().startActivity(intent);
      } catch (ActivityNotFoundException e) {
      }
      ret = true;
    }

    return ret;
  }

  @Override
  public void onReceivedError(WebView webView, int errCode, String description, String failingUrl){
    Toast.makeText(webView.getContext(), "Error[" + errCode + "] " + description, Toast.LENGTH_SHORT).show();
    webView.loadUrl("file:///android_asset/error.html");
    super.onReceivedError(webView, errCode, description, failingUrl);
  }

@Override
  public void onPageFinished(WebView webView, String url) {
    String pageTitle = webView.getTitle();

    if (pageTitle.contains("Object not found!")) {
      webView.stopLoading();
      webView.loadUrl("file:///android_asset/error404.html");
    } else if (pageTitle.contains("Beranda")) {
      // Clearing history on the page titled Beranda means Back from there leaves the activity
      // instead of returning to earlier pages.
      webView.clearHistory();
    }
  }
}
