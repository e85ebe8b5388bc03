// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

@Deprecated
public abstract class e extends CursorAdapter {
    public e(Context context, boolean autoRequery) { super(context, null, autoRequery); }

    public abstract View a(Context context, Cursor cursor, ViewGroup parent);
    public abstract void a(View view, Context context, Cursor cursor);

    public View newView(Context context, Cursor cursor, ViewGroup parent) { return a(context, cursor, parent); }
    public void bindView(View view, Context context, Cursor cursor) { a(view, context, cursor); }

    public Cursor b(Cursor cursor) { return swapCursor(cursor); }
}
