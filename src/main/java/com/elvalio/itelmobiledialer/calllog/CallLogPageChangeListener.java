/*
 * Keeps the three-tab call-log pager in step with the owning CallLogActivity: scroll-state changes
 * take the list fragments out of edit mode, and page selection highlights the matching tab. The
 * activity's fragments and tab views are read through the field on every callback, so they must be
 * set before the pager reports any change.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class CallLogPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Activity whose fragments and tab views each callback updates.
     */
    final CallLogActivity activity;

    CallLogPageChangeListener(CallLogActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // States follow ViewPager's constants: 0 idle, 1 dragging, 2 settling.
        switch (state) {
            case 0:
                // When idle, the all-calls fragment leaves edit mode if it exists; otherwise the
                // VoIP fragment does.
                if (activity.allCallsFragment != null) {
                    activity.allCallsFragment.stopEditMode();
                }
                else {
                    activity.voipFragment.stopEditMode();
                }
                break;
            case 1:
                activity.voipFragment.stopEditMode();
                break;
            // While settling, both the VoIP and the access-number fragments leave edit mode, the
            // latter through exitEditMode.
            case 2:
                activity.voipFragment.stopEditMode();
                activity.accessNumberFragment.exitEditMode();
                break;
            default:
                break;
        }
    }

    /**
     * No work is needed for each scroll frame.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int index) {
        // Index 0, 1 or 2 selects the left, middle or right tab: that tab gets its selected
        // background and white text, the other two their plain backgrounds and black text. Any
        // other index changes nothing.
        switch(index)
        {
            case 0:
                activity.tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                activity.tabMiddle.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.tabRight.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.tabLeft.setTextColor(activity.getResources().getColor(R.color.white));
                activity.tabMiddle.setTextColor(activity.getResources().getColor(R.color.black));
                activity.tabRight.setTextColor(activity.getResources().getColor(R.color.black));
                break;

            case 1:
                activity.tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.tabMiddle.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                activity.tabRight.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.tabLeft.setTextColor(activity.getResources().getColor(R.color.black));
                activity.tabMiddle.setTextColor(activity.getResources().getColor(R.color.white));
                activity.tabRight.setTextColor(activity.getResources().getColor(R.color.black));
                break;

            case 2:
                activity.tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.tabMiddle.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.tabRight.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                activity.tabLeft.setTextColor(activity.getResources().getColor(R.color.black));
                activity.tabMiddle.setTextColor(activity.getResources().getColor(R.color.black));
                activity.tabRight.setTextColor(activity.getResources().getColor(R.color.white));
                break;
        }
    }
}
