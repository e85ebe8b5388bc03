package com.elvalio.itelmobiledialer.phonebook;

import java.util.ArrayList;

/**
 * Serves the phone book pages as children of the PhoneBookFrargment, which the pages reach
 * through m().
 */
final class PhoneBookPagerAdapter extends android.support.v4.app.af {
    final ArrayList fragments;

    PhoneBookPagerAdapter(PhoneBookFrargment owner, ArrayList fragments) {
        super(owner);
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
