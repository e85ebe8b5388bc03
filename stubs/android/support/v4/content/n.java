// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.content;

import android.content.Context;

@Deprecated
public final class n extends LocalBroadcastManager {
    n(Context context) { super(context); }

    public static n a(Context context) { return (n) getInstance(context); }
}
