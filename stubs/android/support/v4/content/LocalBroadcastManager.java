// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// One instance per application; delivery is posted to the main looper.
public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receivers = new HashMap<BroadcastReceiver, ArrayList<IntentFilter>>();

    private LocalBroadcastManager(Context context) { this.context = context; }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A new instance, with no receivers, replaces the old one whenever the application context
        // differs; the support library keeps its first instance for the whole process.
        if (instance == null || instance.context != application) {
            instance = new LocalBroadcastManager(application);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ArrayList<IntentFilter> filters = receivers.get(receiver);
        if (filters == null) {
            filters = new ArrayList<IntentFilter>();
            receivers.put(receiver, filters);
        }
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) { receivers.remove(receiver); }

    public synchronized boolean sendBroadcast(final Intent intent) {
        String type = intent.resolveTypeIfNeeded(context.getContentResolver());
        final ArrayList<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        for (Map.Entry<BroadcastReceiver, ArrayList<IntentFilter>> entry : receivers.entrySet()) {
            for (IntentFilter filter : entry.getValue()) {
                if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add(entry.getKey());
                    // Delivers once per receiver, however many of its filters match; the support
                    // library delivers once per matching registration.
                    break;
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        handler.post(new Runnable() {
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    if (isRegistered(receiver)) {
                        receiver.onReceive(context, intent);
                    }
                }
            }
        });
        return true;
    }

    synchronized boolean isRegistered(BroadcastReceiver receiver) { return receivers.containsKey(receiver); }
}
