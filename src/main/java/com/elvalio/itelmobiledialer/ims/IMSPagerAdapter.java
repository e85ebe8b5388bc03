package com.elvalio.itelmobiledialer.ims;

import java.util.ArrayList;

final class IMSPagerAdapter extends android.support.v4.app.af {
    final ArrayList fragments;

    IMSPagerAdapter(android.support.v4.app.s fragmentManager, ArrayList fragments) {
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
