/*
 * Drives MainActivity under Robolectric and checks what it loads, how its WebViewClient handles
 * links and errors, push-key registration, the back key and the settings menu. Each test calls
 * launch() to build a fresh activity. The DataHandler field writes settings that the next launch
 * reads, so a value set between two launches changes what the second one does.
 */
package net.dalneza.jibasmobile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private static final String SERVER = "http://localhost:8080/mobile/";
  /**
   * Matches "?" plus twelve upper-case letters or digits, which the app appends to the server
   * address, e.g. "mobile/?AB12CD34EF56".
   */
  private static final String CODE = "\\?[A-Z0-9]{12}";
  private MainActivity activity;
  private WebView webView;
  /**
   * Uses its own WebView of the same application. Settings it writes are read by activities built
   * afterwards, as the dalneza_server and dalneza_cGcmKey checks show.
   */
  private final DataHandler data = new DataHandler(new WebView(RuntimeEnvironment.getApplication()));

  /**
   * Replaces activity and webView on every call and returns the client so tests can call its
   * callbacks directly.
   */
  private WebViewClient launch() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = activity.findViewById(R.id.activity_main_webview);
    return shadowOf(webView).getWebViewClient();
  }

  @Test
  public void launchLoadsSavedOrDefaultServerAndRegistersBridge() {
    launch();
    assertTrue(shadowOf(webView).getLastLoadedUrl().matches(SERVER + CODE));
    assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof WebAppInterface);

    data.setData("dalneza_server", "http://localhost:9000/app.html");
    launch();
    // The dot is escaped because matches takes a regex. An address ending in a file name gets the
    // code with no slash added.
    assertTrue(shadowOf(webView).getLastLoadedUrl().matches("http://localhost:9000/app\\.html" + CODE));
  }

  @Test
  public void modifyUrlAddsCodeByEnding() {
    UrlHandler urlHandler = new UrlHandler();
    assertTrue(urlHandler.modifyUrl("http://h/a.html").matches("http://h/a\\.html" + CODE));
    assertTrue(urlHandler.modifyUrl("http://h/a/").matches("http://h/a/" + CODE));
    assertTrue(urlHandler.modifyUrl("http://h/a").matches("http://h/a/" + CODE));
  }

  @Test
  public void pushKeyIsAskedForOnlyWhenNoneIsSaved() {
    // AsyncTask work waits in the paused executor until runAll, so the test can count what a
    // launch queued.
    PausedExecutorService executor = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(executor);
    launch();
    executor.runAll();
    // Idling the main looper after the task runs lets its result be saved before the key is read.
    shadowOf(getMainLooper()).idle();
    assertFalse(data.getData("dalneza_cGcmKey").isEmpty());

    data.setData("dalneza_cGcmKey", "saved-key");
    launch();
    // With a key saved, the launch queues no task, so runAll returns 0 and the saved key is kept.
    assertEquals(0, executor.runAll());
    assertEquals("saved-key", data.getData("dalneza_cGcmKey"));
  }

  @Test
  public void linksOnServerHostStayAndOthersOpenOutside() {
    WebViewClient client = launch();
    // A link on the server's host is left to the WebView, so false is returned and no activity
    // starts.
    assertFalse(client.shouldOverrideUrlLoading(webView, SERVER + "page.php"));
    assertNull(shadowOf(activity).getNextStartedActivity());

    // "localhost.test" is another host, so the link goes to an ACTION_VIEW intent and true is
    // returned.
    assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost.test/doc"));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("http://localhost.test/doc", started.getDataString());

    // checkActivities(true) makes startActivity throw when nothing can handle the intent. True
    // still comes back for "unknown:x", so the exception does not escape the client.
    shadowOf(activity.getApplication()).checkActivities(true);
    assertTrue(client.shouldOverrideUrlLoading(webView, "unknown:x"));
  }

  /**
   * Subclasses WebView to fix the title, since the client decides from the title of the view it
   * receives.
   */
  private WebView finishedPage(final String title) {
    WebView page = new WebView(activity) {
      @Override
      public String getTitle() {
        return title;
      }
    };
    shadowOf(webView).getWebViewClient().onPageFinished(page, SERVER);
    return page;
  }

  @Test
  public void loadErrorsShowErrorPages() throws Exception {
    // The toast reads "Error[" + code + "] " + description, and the bundled error page is loaded
    // in place of the page.
    launch().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", SERVER);
    assertEquals("Error[-2] net::ERR_CONNECTION_REFUSED", ShadowToast.getTextOfLatestToast());
    assertEquals("file:///android_asset/error.html", shadowOf(webView).getLastLoadedUrl());

    // The title "Object not found!" gets error404.html and the home-page title clears history. Any
    // other title, such as "Nilai", leaves the page alone.
    assertEquals("file:///android_asset/error404.html", shadowOf(finishedPage("Object not found!")).getLastLoadedUrl());
    assertTrue(shadowOf(finishedPage("Beranda - Sekolah")).wasClearHistoryCalled());
    WebView other = finishedPage("Nilai");
    assertNull(shadowOf(other).getLastLoadedUrl());
    assertFalse(shadowOf(other).wasClearHistoryCalled());

    // Opening both assets shows the pages the client loads are bundled; open throws IOException
    // for a missing one.
    activity.getAssets().open("error.html").close();
    activity.getAssets().open("error404.html").close();
  }

  @Test
  public void backKeyGoesBackInHistoryElseActivityHandlesIt() {
    launch();
    shadowOf(webView).pushEntryToHistory(SERVER);
    // Two entries let the first back press call goBack. After that there is nothing to go back to,
    // so the second press returns true without another goBack.
    shadowOf(webView).pushEntryToHistory(SERVER + "page.php");
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(1, shadowOf(webView).getGoBackInvocations());

    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(1, shadowOf(webView).getGoBackInvocations());
  }

  @Test
  public void settingsMenuItemOpensServerSettings() {
    launch();
    Menu menu = new RoboMenu(activity);
    assertTrue(activity.onCreateOptionsMenu(menu));
    assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    // The dialog is shown from a posted task, so the looper must idle before it is checked.
    shadowOf(getMainLooper()).idle();
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }
}
