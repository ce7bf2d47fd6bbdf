// Stand-in for the support library's android.support.v4.content.WakefulBroadcastReceiver: starts a service under a wake lock that completeWakefulIntent releases.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    /** A lock not completed within this time is released by its own timeout. */
    private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;

    private static final SparseArray<PowerManager.WakeLock> sActiveWakeLocks =
            new SparseArray<PowerManager.WakeLock>();
    private static int sNextId = 1;

    /**
     * Starts the service named by the intent and holds a partial wake lock for it. The intent
     * carries the lock's id, which the service hands back to completeWakefulIntent.
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (sActiveWakeLocks) {
            int id = sNextId++;
            if (sNextId <= 0) {
                sNextId = 1;
            }
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName comp = context.startService(intent);
            if (comp == null) {
                return null;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wake:" + comp.flattenToShortString());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
            sActiveWakeLocks.put(id, wakeLock);
            return comp;
        }
    }

    /**
     * Releases the wake lock taken for an intent from startWakefulService. Returns false if the
     * intent did not come from there.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (sActiveWakeLocks) {
            PowerManager.WakeLock wakeLock = sActiveWakeLocks.get(id);
            // Unlike the support library, which logs a warning when no wake lock is held for the
            // id, this stub says nothing; both still return true.
            if (wakeLock != null) {
                wakeLock.release();
                sActiveWakeLocks.remove(id);
            }
            return true;
        }
    }
}
