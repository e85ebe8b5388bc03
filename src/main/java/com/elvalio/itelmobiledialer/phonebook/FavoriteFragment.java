package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.av;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ScrollLoadListener;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

public final class FavoriteFragment extends Fragment implements av
{
	private ViewGroup rootView = null;
	static Context appContext = null;
	ScrollLoadListener scrollListener;
	Bundle savedState = null;
	private FavoriteAdapter adapter = null;
	ListView favoriteList = null;
	OnContactSelectedListener selectionListener;
	OnContactClickedListener clickListener;
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		appContext = inflater.getContext().getApplicationContext();
		rootView = (ViewGroup)inflater.inflate(R.layout.phonebook_show_favorite, container, false);
		
		// scrollListener must exist before rows are bound, because FavoriteAdapter reads its
		// scroll state for every row.
		favoriteList = (ListView) rootView.findViewById(R.id.favorite);
		adapter = new FavoriteAdapter(FavoriteFragment.this);
		scrollListener = new ScrollLoadListener(adapter);
		favoriteList.setOnScrollListener(scrollListener);
		favoriteList.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void a(Bundle savedInstanceState)
	{
		super.a(savedInstanceState);
		
		savedState = savedInstanceState;
		
		Log.d("ShowFavoriteFragment", "In method onCreate");

		// Only one loader is used; a_ ignores the id and always returns a FavoriteLoader.
		s().a(0, FavoriteFragment.this);
	}

	@Override
	public void c(Bundle Icicle)
	{
		super.c(Icicle);
	}
	
	@Override
	public void e()
	{
		super.e();
		
		// Single-choice mode is used only when the details fragment is present.
		if (i().a().a(R.id.showdetails_fragment)!= null)
		favoriteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		try
		{
			clickListener = (OnContactClickedListener) m();
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(m().toString() + " must implement OnContactClickedListener");
		}
	}
	
	@Override
	public void w()
	{
		super.w();
		Log.d("ShowFavoriteFragment", "In method onResume");
	}
	
	@Override
	public void x()
	{
		super.x();
		Log.d("ShowFavoriteFragment", "In method onPause");

	}

	@Override
	public android.support.v4.content.j a_(int id)
	{
		return new FavoriteLoader(this, i());
	}

	@Override
	public void a(android.support.v4.content.j loader, Object result)
	{
		Cursor data = (Cursor) result;
		adapter.b(data);
		
		// In the two-pane layout, for a fresh cursor, the saved row is re-checked, but only if
		// nothing is checked yet.
		if (i().a().a(R.id.showdetails_fragment)!=null && data.isBeforeFirst())
		{
			if (favoriteList.getCheckedItemPosition() == -1 && savedState != null)
			{
				favoriteList.setItemChecked(savedState.getInt("selectedItem"), true);
			}
			
			Log.d("PhonebookDebug", "Favourite fragment " + favoriteList.getCheckedItemPosition());
		}
		
	}
	
	

	@Override
	public void a(android.support.v4.content.j loader)
	{
		adapter.b(null);
	}
	
	@Override
	public void a(int requestCode, int resultCode, Intent data)
	{
		super.a(requestCode, resultCode, data);
	}

	@Override
	public void a(Activity activity)
	{
		super.a(activity);
		
		try
		{
			selectionListener = (OnContactSelectedListener) activity;
		}
		catch (ClassCastException e)
		{
			// The host Activity must implement OnContactSelectedListener.
			throw new ClassCastException(activity.toString() + " must implement OnContactSelectedListener");
		}
	}

	@Override
	public void d(Bundle bundle)
	{
		super.d(bundle);
		
		if (i().a().a(R.id.showdetails_fragment)!= null)
		{
			// This is saved only in the two-pane layout, which matches the restore in the load
			// callback.
			bundle.putInt("selectedItem", favoriteList.getCheckedItemPosition());
		}
	}
	
	public void clearSelection()
	{
		favoriteList.setItemChecked(favoriteList.getCheckedItemPosition(), false);
	}
	
}
