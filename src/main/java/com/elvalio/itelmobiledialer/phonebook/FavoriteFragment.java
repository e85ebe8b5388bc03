/*
 * Shows favorite contacts in a ListView. A single FavoriteLoader delivers a cursor, which is
 * swapped into FavoriteAdapter. The adapter reads scrollListener through its fragment reference
 * while binding, so onCreateView creates the listener before attaching the adapter to the list.
 * When the details fragment is on screen, the list uses single choice, saves its checked row in
 * onSaveInstanceState and restores it after the next load. The host activity and the parent
 * fragment must implement the selection and click listener interfaces.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ScrollLoadListener;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

public final class FavoriteFragment extends Fragment implements LoaderManager.LoaderCallbacks
{
	private ViewGroup rootView = null;
	/**
	 * Static and set on every onCreateView; FavoriteAdapter reads it to reach CallLogStore.
	 */
	static Context appContext = null;
	ScrollLoadListener scrollListener;
	Bundle savedState = null;
	private FavoriteAdapter adapter = null;
	ListView favoriteList = null;
	OnContactSelectedListener selectionListener;
	OnContactClickedListener clickListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		appContext = inflater.getContext().getApplicationContext();
		rootView = (ViewGroup)inflater.inflate(R.layout.phonebook_show_favorite, container, false);
		
		favoriteList = (ListView) rootView.findViewById(R.id.favorite);
		adapter = new FavoriteAdapter(FavoriteFragment.this);
		scrollListener = new ScrollLoadListener(adapter);
		favoriteList.setOnScrollListener(scrollListener);
		favoriteList.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Kept so onLoadFinished can restore the checked row and the adapter can obtain a layout
		// inflater.
		savedState = savedInstanceState;
		
		Log.d("ShowFavoriteFragment", "In method onCreate");

		// Only one loader is used; onCreateLoader ignores the id and always returns a FavoriteLoader.
		getLoaderManager().initLoader(0, null, FavoriteFragment.this);
	}

	@Override
	public void onActivityCreated(Bundle Icicle)
	{
		super.onActivityCreated(Icicle);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		if (getActivity().getFragmentManager().findFragmentById(R.id.showdetails_fragment)!= null)
		favoriteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// A parent fragment that lacks the interface fails here with a message naming it.
		try
		{
			clickListener = (OnContactClickedListener) getParentFragment();
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(getParentFragment().toString() + " must implement OnContactClickedListener");
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("ShowFavoriteFragment", "In method onResume");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.d("ShowFavoriteFragment", "In method onPause");

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		return new FavoriteLoader(this, getActivity());
	}

	@Override
	public void onLoadFinished(Loader loader, Object result)
	{
		Cursor data = (Cursor) result;
		adapter.swapCursor(data);
		
		// isBeforeFirst is true for a freshly delivered cursor that has not been moved, so
		// selection is restored on new data and only in the two-pane layout.
		if (getActivity().getFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null && data.isBeforeFirst())
		{
			// Restores only when nothing is checked yet; getInt returns 0 when no "selectedItem"
			// was saved.
			if (favoriteList.getCheckedItemPosition() == ListView.INVALID_POSITION && savedState != null)
			{
				favoriteList.setItemChecked(savedState.getInt("selectedItem"), true);
			}
			
			Log.d("PhonebookDebug", "Favourite fragment " + favoriteList.getCheckedItemPosition());
		}
		
	}
	
	

	@Override
	public void onLoaderReset(Loader loader)
	{
		// Drops the old cursor so the adapter holds none after the loader resets.
		adapter.swapCursor(null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try
		{
			selectionListener = (OnContactSelectedListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnContactSelectedListener");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		
		if (getActivity().getFragmentManager().findFragmentById(R.id.showdetails_fragment)!= null)
		{
			// Stores ListView.INVALID_POSITION when no row is checked.
			bundle.putInt("selectedItem", favoriteList.getCheckedItemPosition());
		}
	}
	
	public void clearSelection()
	{
		// Unchecks whichever row the list reports as checked.
		favoriteList.setItemChecked(favoriteList.getCheckedItemPosition(), false);
	}
	
}
