/*
 * Phone book page that shows lists in a ViewPager with clickable tab labels. Contacts come first,
 * a subscribed-numbers list appears only when the SIP configuration's IM flag is set, and
 * favourites come last. Clicking a tab switches the pager page. When a detail fragment is present,
 * selecting a page clears the selection in another list.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener, OnContactClickedListener {

	private ViewPager viewPager;
	private FavoriteFragment f3;
	TextView all,subscribedNumbersTab,favouritesTab;
	private SubscribedNumbersFragment f2;
	private ContactsFragment f1;
	View rootView;
	private PhoneBookPagerAdapter mPagerAdapter;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.phonebook_main, container, false);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		// The page order follows insertion order: contacts at 0, subscribed numbers at 1 when
		// present, and favourites at 1 or 2.
		ArrayList fragments=new ArrayList();
		f1=new ContactsFragment();
		f3=new  FavoriteFragment();
		all = (TextView) rootView.findViewById(R.id.all_tab);
		subscribedNumbersTab = (TextView) rootView.findViewById(R.id.subscribed_numbers_tab);
		favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);


		fragments.add(f1);
		// With IM off, the subscribed-numbers tab is hidden and the pager has only two pages.
		if(SIPProvider.getConfiguration().IM){
			f2= new SubscribedNumbersFragment();
			fragments.add(f2);
		}
		else
			subscribedNumbersTab.setVisibility(View.GONE);

		fragments.add(f3);
		mPagerAdapter=new PhoneBookPagerAdapter(this,fragments);

		viewPager.setAdapter(mPagerAdapter);

		viewPager.setCurrentItem(0);

		all.setOnClickListener(this);
		subscribedNumbersTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);

		viewPager.c();
		// The all tab starts highlighted to match the pager's first page.
		all.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		all.setTextColor(getResources().getColor(R.color.white));

		viewPager.setOnPageChangeListener(new PhoneBookPageListener(this));
		return rootView;

	}

	@Override
	public void onClick(View v) {

		Log.v("Tab id",v.getId()+"");
		// Tab ids map to fixed indices 0, 1 and 2. With IM off there are two pages, so ViewPager
		// clamps index 2 to the favourites page at 1.
		switch (v.getId()) {
			case R.id.all_tab:
				viewPager.setCurrentItem(0);

				break;
			case R.id.subscribed_numbers_tab:
				viewPager.setCurrentItem(1);

				break;
			case R.id.favourites_tab:
				viewPager.setCurrentItem(2);

				break;

		}

	}

	/**
	 * Acts only when a detail fragment is found by id in the activity's platform fragment manager.
	 * instantiateItem gives back the fragment at a position. On page 1 the fragment at position 2
	 * (or 1 without subscribed numbers) is cleared. On page 2 the contacts list at position 0 is
	 * cleared.
	 */
	@Override
	public final void onPageSelected(int page) {
		ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getActivity().getFragmentManager().findFragmentById(R.id.showdetails_fragment);
		if (showDetailsFragment != null) {
			if (page == 1) {
				Log.d("Jdoe", "From Contact View");
				((FavoriteFragment)mPagerAdapter.instantiateItem(viewPager, f2 != null ? 2 : 1)).clearSelection();
			} else if (page == 2) {
				Log.d("Jdoe", "From Show Fav");
				((ContactsFragment)mPagerAdapter.instantiateItem(viewPager, 0)).clearSelection();
			}

		}
	}



}
