/*
 * Stores and reads string settings by key in the private SharedPreferences file dalneza_data,
 * using the context of the WebView passed in.
 */
package net.dalneza.jibasmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

public class DataHandler {
  WebView    mWebView;
  Context    mContext;

  DataHandler(WebView webView) {
    mWebView = webView;
    mContext = mWebView.getContext();
  }

  // Data Handlers for Settings
  public void setData(String code, String value) {
    Context context = mWebView.getContext();
    SharedPreferences sharedPref = context.getSharedPreferences("dalneza_data", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString(code, value);
    // commit blocks until the value is written, unlike apply.
    editor.commit();

    Log.i("DALNEZA", "Data saved [" + code + "]: " + value);
  }

  public String getData(String code) {
    Context context = mWebView.getContext();
    SharedPreferences sharedPref = context.getSharedPreferences("dalneza_data", Context.MODE_PRIVATE);

    // A missing key yields an empty string, which callers treat as unset.
    return sharedPref.getString(code, "");
  }
}
