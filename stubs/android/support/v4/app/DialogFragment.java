// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
    public int show(FragmentTransaction transaction, String tag) { return show(transaction.t, tag); }

    // Members whose meaning the code does not show: declared, and they do nothing.
    public void a() {}
    public void c() {}
}
