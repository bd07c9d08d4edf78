/*
 * Sends broadcasts that the app's wakeful receiver turns into a service start, then runs that
 * service. serviceRun saves the notification setting and takes the started intent. It checks that
 * a wake lock is held, runs onHandleIntent directly, and checks that the lock is released. It
 * returns every notification posted. pushMessage sends a push broadcast and then calls serviceRun.
 */
package net.dalneza.jibasmobile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
  private final Application app = RuntimeEnvironment.getApplication();

  // Runs the intent that the receiver started the service with, as the system would
  private List<Notification> serviceRun(String notification) {
    // Saved before the service runs, because onHandleIntent reads the setting for each intent.
    new DataHandler(new WebView(app)).setData("dalneza_notification", notification);
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(DalnezaWakefulService.class.getName(), started.getComponent().getClassName());
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    // onHandleIntent is called directly, as Robolectric does not run the IntentService worker by
    // itself.
    Robolectric.buildService(DalnezaWakefulService.class, started).create().get().onHandleIntent(started);
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  private List<Notification> pushMessage(String notification) {
    // The "message" extra becomes the notification text.
    app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", "Rapat guru besok"));
    shadowOf(getMainLooper()).idle();
    return serviceRun(notification);
  }

  @Test
  public void launchBroadcastNotifiesNothing() {
    Robolectric.buildActivity(MainActivity.class).setup();
    // The service intent from a launch carries no "message", so nothing is posted even with
    // notifications on.
    assertEquals(0, serviceRun("1").size());
  }

  @Test
  public void pushMessageIsNotifiedOnlyWhenNotificationsAreOn() {
    assertEquals(0, pushMessage("0").size());

    List<Notification> shown = pushMessage("1");
    assertEquals(1, shown.size());
    assertEquals("Rapat guru besok", shadowOf(shown.get(0)).getContentText());
    // The title comes from R.string.app_name, whose value here is "App".
    assertEquals("App", shadowOf(shown.get(0)).getContentTitle());
  }
}
