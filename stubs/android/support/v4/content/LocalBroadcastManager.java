package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's LocalBroadcastManager: broadcasts within the process, delivered
 * on the main thread to the receivers whose filter matches.
 */
public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    /** One manager per application. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the manager and drops its receivers, while the
        // support library keeps its first instance.
        if (instance == null || instance.appContext != app) {
            instance = new LocalBroadcastManager(app);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    /** Returns whether any receiver matched; they are called later on the main thread. */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
            for (int i = 0; i < receivers.size(); i++) {
                if (filters.get(i).match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add(receivers.get(i));
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    // Receivers unregistered after the send still receive it here, while the
                    // support library skips them.
                    receiver.onReceive(appContext, intent);
                }
            }
        });
        return true;
    }
}
