// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

@Deprecated
public final class s extends FragmentManager {
    s(android.app.FragmentManager fm) { super(fm); }

    @Deprecated public aj a() { return new aj(fm.beginTransaction()); }
    @Deprecated public Fragment a(int id) { return f(fm.findFragmentById(id)); }
    @Deprecated public Fragment a(String tag) { return f(fm.findFragmentByTag(tag)); }

    // A dialog (j) or list (ar) page is not of this Fragment type: callers get null for it.
    private static Fragment f(android.app.Fragment fragment) {
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }
}
