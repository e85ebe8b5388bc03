// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;

public final class GestureDetectorCompat extends GestureDetector {
    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) { super(context, listener); }
}
