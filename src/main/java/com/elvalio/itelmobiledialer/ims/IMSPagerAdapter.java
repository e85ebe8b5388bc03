/*
 * Serves pages straight from the list the activity built, index for index, and takes the page
 * count from the list's size. The list must not change after the pager uses it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

final class IMSPagerAdapter extends FragmentPagerAdapter {
    final ArrayList fragments;

    IMSPagerAdapter(FragmentManager fragmentManager, ArrayList fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public final android.app.Fragment getItem(int position) {
        // Casts each item to the platform Fragment type.
        return (android.app.Fragment) fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }
}
