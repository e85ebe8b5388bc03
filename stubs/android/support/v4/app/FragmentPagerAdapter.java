// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    final android.app.FragmentManager fm;

    public FragmentPagerAdapter(FragmentManager fragments) { fm = fragments.fm; }

    // Pages as children of a parent fragment, whose child manager is the framework's.
    public FragmentPagerAdapter(android.app.FragmentManager fragments) { fm = fragments; }

    public abstract android.app.Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        android.app.Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            fm.beginTransaction().add(container.getId(), fragment, tag).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) { return ((android.app.Fragment) object).getView() == view; }
}
