// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorAdapter extends android.widget.CursorAdapter {
    public CursorAdapter(Context context, Cursor cursor, boolean autoRequery) { super(context, cursor, autoRequery); }
}
