/*
 * Bridges page JavaScript to native settings. Methods marked JavascriptInterface are called on a
 * WebView background thread, so each one posts its WebView work to the UI thread. Settings are
 * kept in DataHandler under dalneza_server, dalneza_cGcmKey and dalneza_notification. loadSettings
 * pushes them back into the page by calling page functions, and setSettings stores a new server
 * address and navigates to it. The default server is rebuilt from the same string resources that
 * MainActivity uses.
 */
package net.dalneza.jibasmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

public class WebAppInterface {
  WebView     mWebView;
  Context     mContext;
  DataHandler dataHandler;
  UrlHandler  urlHandler;
  String      jBasServer;

  WebAppInterface(WebView webView) {
    mWebView = webView;
    mContext = mWebView.getContext();
    dataHandler = new DataHandler(mWebView);
    urlHandler = new UrlHandler();

    String jBasHost = mContext.getString(R.string.dalneza_host);
    jBasServer = "http://" + jBasHost + ":" + mContext.getString(R.string.dalneza_port) + "/" + mContext.getString(R.string.dalneza_path);
  }

  // Escapes a value for use inside a single-quoted JavaScript string literal
  private static String jsEscape(String value) {
    // Backslashes are doubled before quotes are escaped; in the reverse order, the backslash added
    // before each quote would be doubled too. Example: a'b becomes a\'b.
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

  // Tells whether a server address uses the http or https scheme
  private static boolean isWebUrl(String uri) {
    String scheme = Uri.parse(uri).getScheme();
    return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
  }

  // For Settings Page
  @JavascriptInterface
  public void loadSettings() {
    mWebView.post(new Runnable() {
      public void run() {
        // Values are pushed into the page only when the current page lies under the default server
        // address.
        if (mWebView.getUrl().startsWith(jBasServer)) {
          String server = dataHandler.getData("dalneza_server");
          String gcm_key = dataHandler.getData("dalneza_cGcmKey");
          String notification = dataHandler.getData("dalneza_notification");

          if (server.isEmpty()) server = jBasServer;
          // An unset notification setting is sent to the page as 0.
          if (notification.isEmpty()) notification = "0";

          Log.i("DALNEZA", "Server: " + server);
          Log.i("DALNEZA", "GCM Key: " + gcm_key);
          Log.i("DALNEZA", "Notification: " + notification);

          mWebView.loadUrl("javascript:setServer('" + jsEscape(server) + "')");
          mWebView.loadUrl("javascript:setGCMKey('" + jsEscape(gcm_key) + "')");
          mWebView.loadUrl("javascript:setNotification('" + jsEscape(notification) + "')");
        }
      }
    });
  }
  @JavascriptInterface
  public void openSettings() {
    mWebView.post(new Runnable() {
      public void run() {
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      // The cast requires the WebView's context to be an Activity.
      final Activity activity = (Activity) mContext;

      final View settingsView = activity.getLayoutInflater().inflate(R.layout.server_settings, null);
      builder.setView(settingsView)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                      EditText server = settingsView.findViewById(R.id.server);
                      String uri = server.getText().toString();

                      // Dialog input goes through setSettings, so the same scheme check applies.
                      setSettings(uri);
                  }
              })
              .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {}
              });

      builder.create();
      builder.show();
      }
    });
  }

  @JavascriptInterface
  public void reloadPage() {
      mWebView.post(new Runnable() {
          // This field initializer reads the saved server when reloadPage is called, on the bridge
          // thread, not later when run executes.
          final String server = dataHandler.getData("dalneza_server");
          @Override
          public void run() {
              String url = urlHandler.modifyUrl(server.isEmpty() ? jBasServer : server);
              mWebView.loadUrl(url);
          }
      });
  }

  @JavascriptInterface
  public void saveSettings(String uri) {
    setSettings(uri);
  }

  @JavascriptInterface
  public void saveNotification(String notification) {
    dataHandler.setData("dalneza_notification", notification);
  }

  public void setSettings(String uri) {
    // A null or empty address passes this check and is saved; any other value without an http or
    // https scheme returns without saving or navigating.
    if (uri != null && !uri.isEmpty() && !isWebUrl(uri)) return;
    dataHandler.setData("dalneza_server", uri);

    final String server = uri;
    mWebView.post(new Runnable() {
      @Override
      public void run() {
        // Navigation uses the address exactly as given, without UrlHandler's random query.
        mWebView.loadUrl(server);
      }
    });
  }
}
