// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

/**
 * Each call goes to a framework transaction, unlike the support library's own fragment manager.
 */
public class FragmentTransaction {
    final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) { this.t = t; }

    public FragmentTransaction add(int containerId, android.app.Fragment fragment) { t.add(containerId, fragment); return this; }
    public FragmentTransaction replace(int containerId, android.app.Fragment fragment, String tag) { t.replace(containerId, fragment, tag); return this; }
    public FragmentTransaction remove(android.app.Fragment fragment) { t.remove(fragment); return this; }
    public FragmentTransaction addToBackStack(String name) { t.addToBackStack(name); return this; }
    public int commit() { return t.commit(); }
}
