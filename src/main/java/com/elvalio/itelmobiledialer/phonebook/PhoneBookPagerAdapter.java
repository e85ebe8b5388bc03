package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Serves the phone book pages as children of the PhoneBookFrargment, which the pages reach
 * through getParentFragment().
 */
final class PhoneBookPagerAdapter extends FragmentPagerAdapter {
    final ArrayList fragments;

    PhoneBookPagerAdapter(PhoneBookFrargment owner, ArrayList fragments) {
        super(owner.getChildFragmentManager());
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
