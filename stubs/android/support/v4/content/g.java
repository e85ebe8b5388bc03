// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.content;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

@Deprecated
public class g extends CursorLoader implements j {
    public g(Context context, Uri uri, String[] projection, String selection, String sortOrder) {
        super(context, uri, projection, selection, null, sortOrder);
    }

    public int j() { return getId(); }
}
