// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public abstract int getCount();
    public abstract Object instantiateItem(ViewGroup container, int position);
    public abstract boolean isViewFromObject(View view, Object object);
}
