// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

@Deprecated
public abstract class af extends FragmentPagerAdapter {
    public af(s fragments) { super(fragments); }

    public af(android.app.Fragment parent) { super(parent.getChildFragmentManager()); }
}
