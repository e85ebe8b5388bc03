/*
 * Pages come from the list passed in, which is kept as is, not copied. Each element must be an
 * android.app.Fragment or getItem's cast fails.
 */
package com.elvalio.itelmobiledialer.calllog;

import java.util.ArrayList;

/**
 * Serves the call log pages in the order CallLogActivity added them.
 */
final class CallLogPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    final ArrayList fragments;

    CallLogPagerAdapter(android.support.v4.app.FragmentManager fragmentManager, ArrayList fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public final android.app.Fragment getItem(int position) {
        return (android.app.Fragment) fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }
}
