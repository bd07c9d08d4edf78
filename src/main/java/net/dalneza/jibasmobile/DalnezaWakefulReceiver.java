/*
 * Forwards each broadcast it receives to DalnezaWakefulService and holds a wake lock from
 * WakefulBroadcastReceiver while that service starts; MainActivity sends it one broadcast on each
 * create.
 */
package net.dalneza.jibasmobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class DalnezaWakefulReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
    // The target is built from this app's own package name, so it replaces any component the
    // incoming intent already named.
    ComponentName comp = new ComponentName(context.getPackageName(), DalnezaWakefulService.class.getName());
      // Start the service, keeping the device awake while it is launching.
    startWakefulService(context, intent.setComponent(comp));
    setResultCode(Activity.RESULT_OK);
  }
}
