/*
 * Calls WebAppInterface as the server's page scripts would, checking which addresses the WebView
 * is told to load and what gets saved. The @Before step builds the activity and takes its
 * "Android" interface. It then replaces the client with one that records each onPageStarted URL,
 * and loaded() returns that record and clears it. The paused executor holds the launch's
 * background task so that it never runs here.
 */
package net.dalneza.jibasmobile;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Plays the part of the server's pages, which call the interface that MainActivity registers as "Android".
@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {
  /**
   * The default server as loadSettings reports it, without the slash that modifyUrl adds before
   * the code.
   */
  private static final String SERVER = "http://localhost:8080/mobile";
  private static final String OTHER = "http://localhost:9000/";
  private WebView webView;
  private WebAppInterface android;
  private DataHandler data;
  private final List<String> loads = new ArrayList<>();

  @Before
  public void launch() {
    ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    webView = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.activity_main_webview);
    android = (WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
    data = new DataHandler(webView);
    // Robolectric's WebView runs nothing; this records each address it is told to load
    shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loads.add(url);
      }
    });
  }

  private List<String> loaded() {
    // Idles first so that loads posted to the main looper have run before the record is read.
    shadowOf(getMainLooper()).idle();
    List<String> urls = new ArrayList<>(loads);
    loads.clear();
    return urls;
  }

  /**
   * Loads the page first, because loadSettings decides by the address of the current page.
   */
  private List<String> settingsOnPage(String page) {
    webView.loadUrl(page);
    loaded();
    android.loadSettings();
    return loaded();
  }

  @Test
  public void loadSettingsTellsServerPagesOnly() {
    // With nothing saved, the key is reported as "" and notifications as "0".
    assertEquals(asList("javascript:setServer('" + SERVER + "')", "javascript:setGCMKey('')", "javascript:setNotification('0')"),
            settingsOnPage(SERVER + "/setting.php"));

    data.setData("dalneza_server", OTHER + "it's");
    data.setData("dalneza_cGcmKey", "key");
    android.saveNotification("1");
    // The apostrophe is sent as \' so the JavaScript string literal stays closed, e.g. "it's"
    // becomes "it\'s".
    assertEquals(asList("javascript:setServer('" + OTHER + "it\\'s')", "javascript:setGCMKey('key')", "javascript:setNotification('1')"),
            settingsOnPage(SERVER + "/setting.php"));

    // A page on another host gets no calls at all.
    assertEquals(asList(), settingsOnPage(OTHER + "setting.php"));
  }

  private void settingsDialog(int button) throws InterruptedException {
    // Calls openSettings off the main thread, as the JavaScript bridge does. After join, idling
    // shows the dialog that was posted to the main thread.
    Thread bridge = new Thread(android::openSettings);
    bridge.start();
    bridge.join();
    shadowOf(getMainLooper()).idle();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    ((EditText) dialog.findViewById(R.id.server)).setText("https://localhost:9443/");
    dialog.getButton(button).performClick();
  }

  @Test
  public void openSettingsSavesOnOkOnly() throws InterruptedException {
    settingsDialog(AlertDialog.BUTTON_NEGATIVE);
    assertEquals(asList(), loaded());
    // Cancel loads nothing and leaves the server unsaved, so it reads as "".
    assertEquals("", data.getData("dalneza_server"));

    settingsDialog(AlertDialog.BUTTON_POSITIVE);
    assertEquals(asList("https://localhost:9443/"), loaded());
    assertEquals("https://localhost:9443/", data.getData("dalneza_server"));
  }

  @Test
  public void saveSettingsTakesWebAddressesOnly() {
    android.saveSettings(OTHER);
    assertEquals(asList(OTHER), loaded());

    // A non-http address is neither loaded nor saved, so the earlier server is kept.
    android.saveSettings("ftp://localhost/");
    assertEquals(asList(), loaded());
    assertEquals(OTHER, data.getData("dalneza_server"));

    // An empty address is saved, which clears the server setting.
    android.saveSettings("");
    assertEquals("", data.getData("dalneza_server"));
  }

  @Test
  public void reloadPageLoadsSavedOrDefaultServer() {
    android.reloadPage();
    // The default server gets a slash and then the code. OTHER already ends in a slash, so the
    // code follows directly.
    assertTrue(loaded().get(0).matches(SERVER + "/\\?[A-Z0-9]{12}"));

    data.setData("dalneza_server", OTHER);
    android.reloadPage();
    assertTrue(loaded().get(0).matches(OTHER + "\\?[A-Z0-9]{12}"));
  }
}
