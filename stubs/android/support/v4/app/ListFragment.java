// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;

public class ListFragment extends android.app.ListFragment {
    public LayoutInflater getLayoutInflater(Bundle state) { return getActivity().getLayoutInflater(); }

    // A member whose meaning the code does not show: declared, and it does nothing.
    public void b() {}
}
