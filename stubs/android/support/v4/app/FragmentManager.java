// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

public final class FragmentManager {
    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) { this.fm = fm; }

    public FragmentTransaction beginTransaction() { return new FragmentTransaction(fm.beginTransaction()); }
    public android.app.Fragment findFragmentById(int id) { return fm.findFragmentById(id); }
    public android.app.Fragment findFragmentByTag(String tag) { return fm.findFragmentByTag(tag); }
}
