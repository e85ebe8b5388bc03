// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private s fragments;

    @Deprecated
    public s a() {
        if (fragments == null) {
            fragments = new s(getFragmentManager());
        }
        return fragments;
    }

    public FragmentManager getSupportFragmentManager() { return a(); }

    @Deprecated public LoaderManager b() { return new LoaderManager(getLoaderManager()); }

    // As the support library's: Back first pops the fragment back stack.
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
