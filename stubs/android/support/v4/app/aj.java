// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

@Deprecated
public final class aj extends FragmentTransaction {
    aj(android.app.FragmentTransaction t) { super(t); }

    @Deprecated public aj b(int containerId, android.app.Fragment fragment, String tag) { t.replace(containerId, fragment, tag); return this; }
    @Deprecated public aj b(android.app.Fragment fragment) { t.remove(fragment); return this; }
    @Deprecated public aj a(String name) { t.addToBackStack(name); return this; }
    @Deprecated public int b() { return t.commit(); }
}
