/*
 * Hosts the app in a single WebView. On create it exposes WebAppInterface to page scripts as
 * Android and builds the default server address from string resources. It then loads either the
 * saved server or that default, with a random query added by UrlHandler. When no GCM key is stored
 * yet, it registers in the background and saves the result through DataHandler. It also sends the
 * wakeful receiver one broadcast per create, routes the settings menu item to the settings dialog,
 * and turns the back key into WebView history navigation.
 */
package net.dalneza.jibasmobile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {
  String                PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
  GoogleCloudMessaging  gcm;
  UrlHandler            urlHandler;
  DataHandler           dataHandler;
  String                jBasServer;
  String                regId;
  private WebView       mWebView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    mWebView = findViewById(R.id.activity_main_webview);
    mWebView.addJavascriptInterface(new WebAppInterface(mWebView), "Android");

    WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    mWebView.setWebViewClient(new MyAppWebViewClient());

    String jBasHost = mWebView.getContext().getString(R.string.dalneza_host);
    jBasServer = "http://" + jBasHost + ":" + mWebView.getContext().getString(R.string.dalneza_port) + "/" + mWebView.getContext().getString(R.string.dalneza_path);

    dataHandler = new DataHandler(mWebView);
    String url = dataHandler.getData("dalneza_server");

    String gcmKey = dataHandler.getData("dalneza_cGcmKey");
    Log.i("DALNEZA", "GCM Key: " + gcmKey);
    // Registration runs asynchronously, so the page load below does not wait for it.
    if (gcmKey.isEmpty()) getRegId();

    if (url.isEmpty()) url = jBasServer;
    urlHandler = new UrlHandler();
    // The random query is added on every launch, so each start requests a different URL.
    url = urlHandler.modifyUrl(url);

    Log.i("DALNEZA", "URL to load: " + url);
    mWebView.loadUrl(url);

    sendBroadcast(new Intent(this, DalnezaWakefulReceiver.class));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_settings) {
      new WebAppInterface(mWebView).openSettings();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret;
    // Back steps through page history first, and default handling runs only when no history is
    // left.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
      mWebView.goBack();
      ret = true;
    } else {
      ret = super.onKeyDown(keyCode, event);
    }

    return ret;
  }

  public void getRegId() {
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        try {
          if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
          }
          // If register throws, regId keeps its previous value, and that value is returned and
          // stored.
          regId = gcm.register(PROJECT_NUMBER);
          Log.i("DALNEZA", "GCM New Key: " + regId);
        } catch (IOException ex) {
          Log.i("DALNEZA", "GCM Error: " + ex.getMessage());
        }
        return regId;
      }

      @Override
      protected void onPostExecute(String clientID) {
        // Runs on the main thread after the background work and saves whatever key came back.
        dataHandler.setData("dalneza_cGcmKey", clientID);
      }
    }.execute(null, null, null);
  }
}
