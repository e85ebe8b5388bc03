/*
 * Shows the IMS message history as a paged, searchable list with a selection mode for deleting
 * entries. onCreate starts loader 0, and onCreateView builds the search box, group-create button,
 * delete action and select-all header. onActivityCreated attaches an ImsHistoryAdapter and a
 * ScrollLoadListener to the list. ImsHistoryLoader supplies cursors, and onLoadFinished swaps each
 * one in, comparing cursorCount with lastCursorCount to decide when no more rows exist. The
 * adapter and several listener classes read and write this fragment's package-visible fields
 * directly.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.util.ScrollLoadListener;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;

public class ImsHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks,
		View.OnClickListener {
	CursorAdapter adapter;
	private final int pageSize = 50;
	private ViewGroup rootView = null;
	ListView historyList;
	private Handler handler = null;
	private ScrollLoadListener scrollListener;
	Bundle savedState = null;
	/**
	 * firstVisiblePosition and topOffset are written by the adapter on each bind and replayed
	 * after a page load.
	 */
	int firstVisiblePosition = 0;
	/**
	 * Incremented once for each load that changed the row count.
	 */
	private int loaderGeneration = 1;
	/**
	 * Compared with lastCursorCount after each load; equal counts mean the last load added no
	 * rows.
	 */
	int cursorCount = 0;
	private int lastCursorCount = 0;
	int topOffset = 0;
	boolean endReached = false;
	private LinearLayout selectAllHeader;
	boolean selectionMode = false;
	/**
	 * Holds the groupIds or numbers of checked rows, which onClick joins with commas for
	 * deleteMessages. It is created in onCreateView, so it stays null until the view exists.
	 */
	ArrayList selectedIds = null;
	CheckBox selectAllCheckBox;
	private boolean loadPending = false;
	/**
	 * Read by enterSelectionMode for its row count, so it must be non-null before that runs.
	 */
	Cursor cursor = null;
	EditText searchText;
	String searchQuery;

	/**
	 * Relies on rootView and selectAllCheckBox having been set by onCreateView before
	 * this runs.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.handler = new Handler();
		this.historyList = ((ListView) this.rootView
				.findViewById(R.id.ims_history));
		this.adapter = new ImsHistoryAdapter(this);
		this.scrollListener = new ScrollLoadListener(this.adapter);
		this.historyList.setOnScrollListener(this.scrollListener);
		this.historyList.setAdapter(this.adapter);

        this.selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedState = savedInstanceState;
		// Loader id 0; the adapter requests further pages with the same id through restartLoader(0, null, this).
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		// Builds a new ImsHistoryLoader both on the first initLoader and on every restartLoader
		// call the adapter makes for the next page.
		return new ImsHistoryLoader(this, getActivity());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the container's layout params are not applied to the root.
		this.rootView = ((ViewGroup) inflater.inflate(
				R.layout.ims_history_layout, null));

		// search box setup
		searchText = (EditText) rootView.findViewById(R.id.searchText);
		searchText.addTextChangedListener(new SearchTextWatcher(this));

		ImageButton addGroupButton = (ImageButton) rootView.findViewById(R.id.create_group_button);
		addGroupButton.setOnClickListener(new CreateGroupClickListener(this)); 

		Button takeAction = (Button) rootView.findViewById(R.id.take_action);
		takeAction.setOnClickListener(this);
		selectAllHeader = ((LinearLayout) this.rootView
				.findViewById(R.id.select_all_header));
		selectAllCheckBox = ((CheckBox) this.rootView
				.findViewById(R.id.edit_option_select_all));

		selectedIds = new ArrayList();

		return this.rootView;
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		this.adapter.swapCursor((Cursor) data);
		// Example: a load that returns 100 rows after one that returned 100 sets endReached, which
		// stops further page requests from the adapter. A load of 150 rows after 100 restores the
		// scroll position and records 150.
		if (this.cursorCount == this.lastCursorCount) {
			this.endReached = true;
		} else {
			// a new page arrived: keep the list where the user was
			historyList.setSelectionFromTop(firstVisiblePosition, topOffset);
			lastCursorCount = cursorCount;
			loaderGeneration = (1 + loaderGeneration);
			endReached = false;
		}
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		this.adapter.swapCursor(null);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

	}

	@Override
	public final void onPause() {
		super.onPause();
		hideKeyboard();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Selection mode is left and the keyboard hidden every time onResume() runs.
		exitSelectionMode();
		hideKeyboard();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// For request 1001, a RESULT_OK result's selectednumbers and groupname are forwarded to
		// SendMessageActivity with create_group set. A cancelled result shows a toast, and other
		// result codes do nothing.
		if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList selectednumbers = data
						.getStringArrayListExtra("selectednumbers");
				String groupname = data.getStringExtra("groupname");
				Log.d("MobileDialer", "Selected numbers " + selectednumbers);
				Intent intent = new Intent(getActivity(), SendMessageActivity.class);
				intent.putExtra("selectednumbers", (String[]) selectednumbers
						.toArray(new String[selectednumbers.size()]));
				intent.putExtra("groupname", groupname);
				intent.putExtra("create_group", true);
				startActivity(intent);

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), R.string.selection_cancelled,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_action:
			// Joins the keys with commas, so selectedIds ["555", "grp1"] gives "555,grp1" and an
			// empty selection gives "".
			String id = "";

			for (int i = 0; i < selectedIds.size(); i++) {

				if (id.length() == 0) {
					id += selectedIds.get(i);
				} else {
					id += "," + selectedIds.get(i);
				}
			}
			// A checked select-all box deletes every message whatever selectedIds holds.
			if (selectAllCheckBox.isChecked()) {
				CallLogStore.getInstance(getActivity()).deleteAllMessages();
			} else {
				CallLogStore.getInstance(getActivity()).deleteMessages(id);

			}
			((IMSFragmentActivity) getActivity()).onHistoryDeleted();
			exitSelectionMode();
		}
	}

	/**
	 * Acts as a toggle, so a second call leaves selection mode. Entering needs a non-empty cursor,
	 * and notifyDataSetChanged rebinds the rows so their checkboxes appear.
	 */
	public final void enterSelectionMode() {
		if (selectionMode == false) {
			if (cursor.getCount() != 0) {
				selectionMode = true;
				selectAllHeader.setVisibility(View.VISIBLE);
				selectAllCheckBox.setChecked(false);
				getActivity().findViewById(R.id.delete_ims_log)
						.setBackgroundResource(android.R.drawable.ic_delete);
				adapter.notifyDataSetChanged();
			}
		} else {
			exitSelectionMode();
		}
	}

	/**
	 * Rebinding after the flag is cleared hides each row's checkbox through bindView; selectedIds
	 * itself is left as it is.
	 */
	public final void exitSelectionMode() {
		if (selectionMode == true) {
			selectionMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(
					android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}

}
