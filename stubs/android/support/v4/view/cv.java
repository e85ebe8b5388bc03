// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.view;

@Deprecated
public interface cv {
    void a(int position);
    void a(int position, float offset);
    void b(int state);
}
