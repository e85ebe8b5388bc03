/*
 * Restyles the three tabs whenever the pager settles on a page; the scroll callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * Restyles the tab strip for the page shown. Without the subscribed tab, page 1 is favourites.
 */
final class PhoneBookPageListener implements ViewPager.OnPageChangeListener {
    final PhoneBookFrargment owner;

    PhoneBookPageListener(PhoneBookFrargment owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageSelected(int position) {
        // Maps the page position to a tab index. Position 1 with the subscribed tab GONE gives 2,
        // the favourites tab; with that tab visible it stays 1, and 0 and 2 pass through
        // unchanged.
        int tab = position == 1 && owner.subscribedNumbersTab.getVisibility() == View.GONE ? 2 : position;
        // The three arrays are parallel: index 0 is the left tab, 1 the middle and 2 the right, so
        // their order must match.
        TextView[] tabs = { owner.all, owner.subscribedNumbersTab, owner.favouritesTab };
        int[] backgrounds = { R.drawable.viewpager_tab_background_left, R.drawable.viewpager_tab_background_middle,
                R.drawable.viewpager_tab_background_right };
        int[] selectedBackgrounds = { R.drawable.viewpager_tab_background_left_selected,
                R.drawable.viewpager_tab_background_middle_selected, R.drawable.viewpager_tab_background_right_selected };
        // Exactly one tab, the one whose index equals tab, gets the selected background and white
        // text; the other two get the plain background and black text.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundResource(i == tab ? selectedBackgrounds[i] : backgrounds[i]);
            tabs[i].setTextColor(owner.getResources().getColor(i == tab ? R.color.white : R.color.black));
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
