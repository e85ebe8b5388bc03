// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;

public class Fragment extends android.app.Fragment {
    public LayoutInflater getLayoutInflater(Bundle state) { return getActivity().getLayoutInflater(); }
}
