// Stand-in for the Android support library's WakefulBroadcastReceiver, which no reachable registry serves:
// it holds a partial wake lock for each intent that it hands to a service, until the service completes it.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
  private static final String EXTRA_WAKE_LOCK_ID = "android.support.v4.content.wakelockid";
  private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
  private static int nextId = 1;

  public static ComponentName startWakefulService(Context context, Intent intent) {
    synchronized (wakeLocks) {
      int id = nextId++;
      intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
      ComponentName comp = context.startService(intent);
      if (comp == null) return null;

      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + comp.flattenToShortString());
      wakeLock.setReferenceCounted(false); // a release after the time-out is then no error
      wakeLock.acquire(60 * 1000);
      wakeLocks.put(id, wakeLock);
      return comp;
    }
  }

  public static boolean completeWakefulIntent(Intent intent) {
    int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
    synchronized (wakeLocks) {
      PowerManager.WakeLock wakeLock = wakeLocks.get(id);
      // An unknown id gives false here; the support library logs a warning and returns true.
      if (wakeLock == null) return false;
      wakeLock.release();
      wakeLocks.remove(id);
      return true;
    }
  }
}
