/*
 * Keeps the three tab labels of IMSFragmentActivity in step with a ViewPager. The selected page's
 * tab gets its *_selected background and white text, and the other two get plain backgrounds and
 * black text. Selecting page 0 or 1 calls IMSFragmentActivity.onListTabSelected, and page 2 calls
 * onLastTabSelected. Scroll-state changes make the activity's page fragments leave selection mode.
 * It reads the activity's tab and fragment fields directly, so they must be set before the first
 * callback arrives.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class IMSTabPageChangeListener implements ViewPager.OnPageChangeListener
{
	/**
	 * Shared owner whose leftTab, middleTab, rightTab and page fragments this listener updates.
	 */
	final IMSFragmentActivity activity;

	IMSTabPageChangeListener(IMSFragmentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
		// Scroll states 0 and 1 make the first and the second page fragment exit selection mode.
		// State 2 and any other value do nothing.
		switch (state)
		{
		// By ViewPager's constants, 0 is the idle state after a swipe settles, 1 is the start of a
		// drag and 2 is settling.
		case 0:
			this.activity.firstPageFragment.exitSelectionMode();
			break;
		case 1:
			this.activity.secondPageFragment.exitSelectionMode();
			break;
		case 2:
			break;
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public final void onPageSelected(int position)
	{
		// Positions outside 0 to 2 leave the tabs unchanged.
		switch (position)
		{
		case 0:
			this.activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			this.activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			this.activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
			this.activity.leftTab.setTextColor(this.activity.getResources().getColor(android.R.color.white));
			this.activity.middleTab.setTextColor(this.activity.getResources().getColor(android.R.color.black));
			this.activity.rightTab.setTextColor(this.activity.getResources().getColor(android.R.color.black));
			// Pages 0 and 1 both use the list-tab callback; only page 2 calls onLastTabSelected.
			IMSFragmentActivity.onListTabSelected(this.activity);
			break;
		case 1:
			this.activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			this.activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
			this.activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
			this.activity.leftTab.setTextColor(this.activity.getResources().getColor(android.R.color.black));
			this.activity.middleTab.setTextColor(this.activity.getResources().getColor(android.R.color.white));
			this.activity.rightTab.setTextColor(this.activity.getResources().getColor(android.R.color.black));
			IMSFragmentActivity.onListTabSelected(this.activity);
			break;
		case 2:
			this.activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			this.activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			this.activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
			this.activity.leftTab.setTextColor(this.activity.getResources().getColor(android.R.color.black));
			this.activity.middleTab.setTextColor(this.activity.getResources().getColor(android.R.color.black));
			this.activity.rightTab.setTextColor(this.activity.getResources().getColor(android.R.color.white));
			IMSFragmentActivity.onLastTabSelected(this.activity);
			break;

		}
	}
}
