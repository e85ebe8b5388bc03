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

// One instance per application serves both names (this and n); delivery is posted to the main looper.
public class LocalBroadcastManager {
    private static n instance;
    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receivers = new HashMap<BroadcastReceiver, ArrayList<IntentFilter>>();

    LocalBroadcastManager(Context context) { this.context = context; }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new n(application);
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

    @Deprecated public void a(BroadcastReceiver receiver, IntentFilter filter) { registerReceiver(receiver, filter); }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) { receivers.remove(receiver); }

    @Deprecated public void a(BroadcastReceiver receiver) { unregisterReceiver(receiver); }

    public synchronized boolean sendBroadcast(final Intent intent) {
        String type = intent.resolveTypeIfNeeded(context.getContentResolver());
        final ArrayList<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        for (Map.Entry<BroadcastReceiver, ArrayList<IntentFilter>> entry : receivers.entrySet()) {
            for (IntentFilter filter : entry.getValue()) {
                if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add(entry.getKey());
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

    @Deprecated public boolean a(Intent intent) { return sendBroadcast(intent); }

    synchronized boolean isRegistered(BroadcastReceiver receiver) { return receivers.containsKey(receiver); }
}
