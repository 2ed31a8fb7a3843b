package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the support library's WakefulBroadcastReceiver: starts a service while holding a
 * partial wake lock, which the service releases with completeWakefulIntent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_ID = "wakeful_receiver_lock_id";
    private static final Map<Integer, PowerManager.WakeLock> LOCKS = new HashMap<>();
    private static int nextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (LOCKS) {
            int id = nextId++;
            intent.putExtra(EXTRA_WAKE_ID, id);
            ComponentName started = context.startService(intent);
            if (started != null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "wakeful:" + started.flattenToShortString());
                lock.setReferenceCounted(false);
                lock.acquire(60 * 1000L);
                LOCKS.put(id, lock);
            }
            return started;
        }
    }

    /** Releases the wake lock taken for this intent; false when the intent holds none. */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_ID, 0);
        synchronized (LOCKS) {
            PowerManager.WakeLock lock = LOCKS.remove(id);
            // An id with no lock gives false here; the support library returns true for any
            // nonzero id.
            if (lock == null) {
                return false;
            }
            lock.release();
            return true;
        }
    }
}
