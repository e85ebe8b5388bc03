// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

import android.support.v4.content.j;

@Deprecated
public interface av {
    j a_(int id);
    void a(j loader, Object data);
    void a(j loader);
}
