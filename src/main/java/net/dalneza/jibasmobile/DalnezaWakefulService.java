/*
 * Runs each intent that DalnezaWakefulReceiver hands over on the IntentService worker thread. If
 * the intent has a "message" extra and the saved "dalneza_notification" setting is "1", it posts a
 * notification with that text, which opens MainActivity when tapped. In every case it then calls
 * completeWakefulIntent to release the wake lock held for the intent.
 */
package net.dalneza.jibasmobile;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class DalnezaWakefulService extends IntentService {
  public DalnezaWakefulService() {
    super("DalnezaWakefulService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String message = intent.getStringExtra("message");
    // The default "" keeps notifications off until the setting is saved as exactly "1".
    String notification = getSharedPreferences("dalneza_data", Context.MODE_PRIVATE).getString("dalneza_notification", "");

    if (message != null && notification.equals("1")) {
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
      Notification.Builder builder = new Notification.Builder(this)
              .setSmallIcon(android.R.drawable.stat_notify_chat)
              .setContentTitle(getString(R.string.app_name))
              .setContentText(message)
              .setContentIntent(contentIntent)
              .setAutoCancel(true);
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, builder.build());
    }

    // Runs even when nothing was posted; without it the receiver's wake lock stays held until its
    // time-out.
    DalnezaWakefulReceiver.completeWakefulIntent(intent);
  }
}
