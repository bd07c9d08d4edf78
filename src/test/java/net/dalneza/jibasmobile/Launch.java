package net.dalneza.jibasmobile;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// README's start command: starts the app under Robolectric, its host here, and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test
  public void start() {
    // setup() runs create, start and resume, so the first page load has been asked for before the
    // address is read.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    WebView webView = activity.findViewById(R.id.activity_main_webview);
    System.out.println("Loaded URL: " + shadowOf(webView).getLastLoadedUrl());
    System.out.println("Title: " + activity.getTitle());
  }
}
