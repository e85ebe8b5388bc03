/*
 * Lists device contacts that have a non-empty display name and a phone number, sorted by name and
 * narrowed by the search field text, and keeps a map of presence data for each contact id. Two
 * loaders feed it. Loader 0 returns the contact cursor, which is swapped into ContactsAdapter and
 * also turned into the side index. Loader 1 is a PresenceLoader whose rows fill contactMap. A
 * touch position held in the static touchY is mapped by scrollToSection to a section and list row.
 * When the details fragment is on screen, the list uses single choice and its checked row is kept
 * across recreation through the saved bundle.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.ContactPresence;
import com.elvalio.itelmobiledialer.util.ScrollLoadListener;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment to show generic contact list
 * 
 */

public final class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks
{
	private View rootView = null;
	ListView contactList = null;
	TextView sectionText = null;
	CustomLinearLayout sideIndex = null;
	/**
	 * Static and reassigned to the application context on every onCreateView, so all instances
	 * share it.
	 */
	static Context appContext = null;
	String searchQuery;
	private RelativeLayout mainWindow = null;
	private ViewTreeObserver treeObserver = null;
	EditText searchText = null;
	private ImageButton addButton = null;
	private String[] projection;
	Bundle savedState = null;
	ScrollLoadListener scrollListener;
	GestureDetector gestureDetector;
	ContactsAdapter contactAdapter;
	View emptyView = null;
	OnContactSelectedListener selectionListener;
	OnContactClickedListener clickListener;
	/**
	 * Static touch coordinates shared by every instance; scrollToSection reads touchY as a pixel
	 * offset from the top of the side index.
	 */
	static float touchY;
	static float startY;
	static float lastTouchX;
	static float startX;
	private Handler handler = null;
	private ArrayList sectionIndex = null;
	public static boolean listReady = true;
	/**
	 * Static, so the shown or hidden state is shared across instances, and toggleListVisibility
	 * acts only when it changes.
	 */
	private static boolean  listShown = false;
	private boolean firstLoad = true;
	/**
	 * Presence entries keyed by a boxed Long contact id, so lookups must pass a Long; an Integer
	 * key never equals it.
	 */
	HashMap contactMap = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		appContext = inflater.getContext().getApplicationContext();
		rootView = inflater.inflate(R.layout.phonebook_contacts, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Kept so onLoadFinished can restore the checked row once the contacts arrive.
		savedState = savedInstanceState;		
		contactAdapter = new ContactsAdapter(this);
		setListAdapter(contactAdapter);
		listReady = true;
		
		handler = new Handler();
		mainWindow = (RelativeLayout) rootView.findViewById(R.id.main_window);
		searchText = (EditText) rootView.findViewById(R.id.searchText);
		searchText.addTextChangedListener(new SearchTextWatcher(this));
		
		addButton = (ImageButton) rootView.findViewById(R.id.add_contact);
		addButton.requestFocus();
		addButton.setOnClickListener(new AddContactClickListener(this));
		
		sectionText = (TextView) rootView.findViewById(R.id.scroll_text);
		sectionText.setVisibility(View.INVISIBLE);

		treeObserver = mainWindow.getViewTreeObserver();
		treeObserver.addOnPreDrawListener(new MainWindowPreDrawListener(this));
		
		contactList = (ListView) rootView.findViewById(android.R.id.list);
		emptyView = rootView.findViewById(android.R.id.empty);
		scrollListener = new ScrollLoadListener(contactAdapter);
		contactList.setOnScrollListener(scrollListener);
		
		sideIndex = (CustomLinearLayout) rootView.findViewById(R.id.side_index);
		gestureDetector = new GestureDetector(appContext, new SideIndexGestureListener(this));
		sideIndex.setOnTouchListener(new SideIndexTouchListener(this));		
		new GestureDetector(appContext, new ListGestureListener(this));

	}

	@Override
	public void onCreate(Bundle Icicle)
	{
		super.onCreate(Icicle);
		
		savedState = Icicle;
		
		if (Icicle != null)
			firstLoad = Icicle.getBoolean("fisrtLoad");
		
		// initLoader calls onCreateLoader at once when no loader exists yet; searchText is still
		// null at this point, so the first contact query is unfiltered.
		getLoaderManager().initLoader(0, null, this);
		// Created before the presence loader starts, because that loader's results are written
		// into this map.
		contactMap = new HashMap();
		getLoaderManager().initLoader(1, null, this);
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		Loader loader = null;
		if (id == 0)
		{
			projection = new String[] { "_id", "display_name", "lookup", "photo_id" };
			
			if (searchText != null)
			{
				searchQuery = searchText.getText().toString();
			}
			
			Uri baseUri = null;
			// An empty field uses the plain contacts URI. Text such as "ann" is appended to
			// CONTENT_FILTER_URI, and Uri.encode escapes characters such as a space to %20.
			if (searchQuery != null && !searchQuery.equals(""))
			{
				baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(searchQuery));
			}
			else
			{
				baseUri = ContactsContract.Contacts.CONTENT_URI;
			}
			
			// The selection drops rows with a null or empty name and contacts without a phone
			// number. COLLATE LOCALIZED orders names by the device locale, so the side index is
			// built from a name-sorted cursor.
			loader = new CursorLoader(getActivity(), baseUri,
					projection, "((display_name NOTNULL) AND (has_phone_number=1) AND (display_name != '' ))",
					null, "display_name COLLATE LOCALIZED ASC");
		}
		else
		{
			loader = new PresenceLoader(this, getActivity());
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object result)
	{
		Cursor data = (Cursor) result;

		if (loader.getId() == 0)
		{
			contactAdapter.swapCursor(data);
			
			// isBeforeFirst is true for a freshly delivered cursor that has not been moved yet.
			// Selection is restored only in the two-pane layout.
			if (getActivity().getFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null && data != null && data.isBeforeFirst())
			{
				if (firstLoad  )
				{
					firstLoad = false;
				}
				
				// Restores the saved row only when nothing is checked yet; getInt returns 0 when
				// no "selectedItem" was saved.
				if (contactList.getCheckedItemPosition() == ListView.INVALID_POSITION && savedState != null)
				{
					contactList.setItemChecked(savedState.getInt("selectedItem"), true);
				}
			}
		
			listReady = true;
			
			if (data != null)
			{
				// The index is rebuilt from every new contact cursor, so it follows the search
				// filter.
				sectionIndex = CustomLinearLayout.createIndex(data, "display_name");
				sideIndex.setIndex(sectionIndex);
				sectionText.setVisibility(View.GONE);
			}
			
		}
		
		else //when loader id != 0
		{
			// moveToFirst returns false for an empty cursor, so no rows are read.
			if (data != null && data.moveToFirst())
			{
				do
				{
					ContactPresence contactInfo = new ContactPresence();

					contactInfo.id = data.getInt(data.getColumnIndex(ContactsContract.Data._ID));
					contactInfo.number = data.getString(data.getColumnIndex("number"));
					contactInfo.presenceState = data.getInt(data.getColumnIndex("presencestate"));
					contactInfo.presenceNote = data.getString(data.getColumnIndex("presencenote"));

					synchronized (contactMap)
					{
						// A later row with the same id replaces the earlier entry.
						contactMap.put( (long) contactInfo.id, contactInfo );
					}
				}
				while( data.moveToNext() );
			}
		}
		
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		if (loader.getId() == 0)
		{
			contactAdapter.swapCursor(null);
		}
		else
		{
			// Empties the map so no presence data from the reset loader is left behind.
			contactMap.clear();
		}
	}
	

	/**
	 * Maps touchY to one of the equal-height bands of the side index. With a 260 px index and 26
	 * sections each band is 10 px, so touchY 135 picks section 13, and touchY 300 gives 30, which
	 * is clamped to 25. A touchY of 0 or less keeps section 0.
	 */
	public void scrollToSection()
	{
		if (sectionIndex != null && sectionIndex.size() > 0)
		{
			int itemPosition = 0;
			double height = sideIndex.getHeight();
			double unitHeight = height / sectionIndex.size();

			if (touchY > 0)
			{
				itemPosition = (int) (touchY / unitHeight);

			}

			if (itemPosition >= sectionIndex.size())
			{
				itemPosition = sectionIndex.size() - 1;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}
			if (itemPosition < 0)
			{
				itemPosition = 0;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}

			Log.d("Index Item Position", String.valueOf(itemPosition));

			// Each index entry is an Object[] with the section label at [0] and the list position
			// at [1]; calling toString before parseInt accepts either a number or a string there.
			Object[] itemObject = (Object[]) sectionIndex.get(itemPosition);
			String name = (String) itemObject[0];
			sectionText.setVisibility(View.VISIBLE);
			// The label update is posted to the handler, so it runs after this method returns.
			handler.post(new SectionTextRunnable(this, name));
			int position = Integer.parseInt(itemObject[1].toString());
			getListView().setSelection(position >= 0 ? position : 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void toggleListVisibility(boolean visible, boolean toggleAnimation)
	{
		// Returns without doing anything when the list is already in the requested state, so
		// repeated calls do not restart the animations.
		if (listShown != visible)
		{
			listShown = visible;
			
			if (visible)
			{
				if( toggleAnimation )
				{
					emptyView.startAnimation(AnimationUtils.
							loadAnimation(getActivity(), android.R.anim.fade_out));

					contactList.startAnimation(AnimationUtils.
							loadAnimation(getActivity(), android.R.anim.fade_in));
				}
				emptyView.setVisibility(View.GONE);
				contactList.setVisibility(View.VISIBLE);
			}
			else
			{
				if( toggleAnimation )
				{
					emptyView.startAnimation(AnimationUtils.
							loadAnimation(getActivity(), android.R.anim.fade_in));	
					
					contactList.startAnimation(AnimationUtils.
							loadAnimation(getActivity(), android.R.anim.fade_out));
				}
				emptyView.setVisibility(View.VISIBLE);
				contactList.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public final void setListShown(boolean show)
	{
		final boolean toggleAnimation = true;
		toggleListVisibility(show, toggleAnimation);
	}

	@Override
	public final void b()
	{
		final boolean animate = false;
		toggleListVisibility(true, animate);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Hides the section label and the soft keyboard so neither is still showing when the
		// fragment comes back.
		sectionText.setVisibility(View.INVISIBLE);
		hideKeyboard();	
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		listReady = true;
		// Giving focus to the main window keeps it off the search field.
		mainWindow.requestFocus();
		sectionText.setVisibility(View.INVISIBLE);
		hideKeyboard();	
	}
	
	private void hideKeyboard()
	{
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// This uses the search field's window token, so it only works after onActivityCreated() has set
		// searchText.
		mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// Fails during attach if the host activity lacks the listener, rather than at the first
		// selection.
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
	public void onStart()
	{
		super.onStart();
		
		// Single choice is turned on only when the details fragment is present, so the checked row
		// marks the contact shown there.
		if (getActivity().getFragmentManager().findFragmentById(R.id.showdetails_fragment)!= null)
		contactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		try
		{
			// getParentFragment() must implement OnContactClickedListener, or this step fails at once.
			clickListener = (OnContactClickedListener) getParentFragment();
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(getParentFragment().toString() + " must implement OnContactClickedListener");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		bundle.putBoolean("fisrtLoad", firstLoad);
		
		if (getActivity().getFragmentManager().findFragmentById(R.id.showdetails_fragment)!= null)
		{
			// Stores ListView.INVALID_POSITION when no row is checked.
			bundle.putInt("selectedItem", contactList.getCheckedItemPosition());
		}
	}
	
	public void clearSelection()
	{
		// Unchecks whichever row the list reports as checked.
		contactList.setItemChecked(contactList.getCheckedItemPosition(), false);
	}

}
