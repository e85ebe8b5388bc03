/*
 * Hosts the call-log list: it builds the view, attaches a CallLogCursorAdapter, and swaps each
 * loader result into that adapter. Paging runs through shared fields: the adapter records the
 * scroll position and restarts the loader at row pendingCount - 1, and onLoadFinished restores the
 * position or sets noNewRows when a load changes nothing. Edit mode shows row checkboxes and a
 * select-all header. The action button then deletes every log or the selected ids through
 * CallLogStore and leaves edit mode. A long press deletes a single row through the context menu.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.app.LoaderManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;

/**
 * Fragment that shows the call log entries.
 */
public final class CallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * Last saved instance state, static so the adapter can pass it to getLayoutInflater; every
     * instance of this class shares it.
     */
    static Bundle savedState = null;
    ListView listView = null;
    Handler handler = null;
    /**
     * Written by the adapter while binding, together with savedTop, and restored after a load that
     * changes the row count.
     */
    int savedFirstVisible = 0;
    CallLogCursorAdapter adapter = null;
    /**
     * Starts at 1 and grows by one for each load that changes the row count.
     */
    int loaderGeneration = 1;
    private final int pageSize = 50;
    /**
     * Compared with lastCount after each load; the adapter restarts the loader when it binds row
     * pendingCount - 1.
     */
    int pendingCount = 0;
    private int lastCount = 0;
    int savedTop = 0;
    /**
     * True when the last load left the count unchanged; it keeps the adapter from restarting the
     * loader again.
     */
    boolean noNewRows = false;
    /**
     * Row ids ticked in edit mode, created anew in onCreateView; the adapter reads it, and the
     * action button joins it into a comma list.
     */
    ArrayList selectedIds = null;
    private boolean pendingRefresh = false;
    /**
     * Read by startEditMode, which calls getCount on it, so it must be set before edit mode is
     * toggled on.
     */
    Cursor cursor = null;
    boolean editMode = false;
    private ViewGroup rootView = null;
    CheckBox selectAllBox;
    private LinearLayout selectAllHeaderLayout;

    // Hands the given number to the hosting root activity
    static void callNumber(CallLogFragment fragment, String number) {
        ((RootActivity) fragment.getActivity().getParent()).callNumber(number);
    }

    /**
     * Swaps in the new cursor, then compares counts. E.g. with lastCount 50 and pendingCount 100
     * the list scrolls back to the saved row, lastCount becomes 100 and further loads stay
     * allowed; a later load still at 100 sets noNewRows.
     */
    @Override
    public final void onLoadFinished(android.content.Loader loader, Object data) {
        this.adapter.swapCursor((Cursor) data);

        if(this.pendingCount != this.lastCount){
            listView.setSelectionFromTop(savedFirstVisible,savedTop);
            lastCount = pendingCount;
            loaderGeneration++;
            noNewRows = false;
        }else {
            noNewRows = true;
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the static field so the adapter's newView can get an inflater.
        savedState = savedInstanceState;
        rootView = (ViewGroup) inflater
                .inflate(R.layout.calllog_main, null);
        Button takeAction = (Button) rootView.findViewById(R.id.take_action);
        takeAction.setOnClickListener(this);
        selectAllHeaderLayout = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectAllBox.setOnClickListener(new SelectAllListener(this));
        // A fresh selection list for each new view, so ticks do not outlive the view.
        selectedIds = new ArrayList();
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        // Created on the main thread; the initial load and the adapter's contact lookups are
        // posted to it, so it must exist before any row is bound.
        handler = new Handler();
        listView = (ListView) rootView.findViewById(R.id.list_call_logs);
        // The adapter's constructor calls getActivity() for its context, which is available once
        // the activity exists.
        adapter = new CallLogCursorAdapter(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // Posted rather than run directly, so the first load starts after this callback returns.
        handler.post(new InitialLoadTask(this));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = this.getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu_edit_options, menu);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.delete_item:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (info != null) {
                    // info.id is the long-pressed row's id, passed as a one-id list.
                    CallLogStore.getInstance(this.getActivity()).deleteCallLogs(info.id + "");
                }
                result = true;
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public final android.content.Loader onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; each request builds a CallLogLoader bound to this fragment.
        return new CallLogLoader(this, this.getActivity());
    }

    @Override
    public final void onLoaderReset(android.content.Loader loader) {
        // Drops the adapter's cursor when the loader resets so rows stop reading from it.
        this.adapter.swapCursor(null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_action:
                // Joins the selected ids with commas, e.g. [4, 9, 12] gives "4,9,12"; with nothing
                // selected the string stays empty.
                String ids = "";
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (ids.length() == 0)
                        ids = selectedIds.get(i) + "";
                    else
                        ids = ids + "," + selectedIds.get(i);
                }
                // A ticked select-all box deletes every log whatever the id list holds.
                if (selectAllBox.isChecked()) {
                    CallLogStore.getInstance(this.getActivity()).deleteAllCallLogs();
                } else {
                    CallLogStore.getInstance(this.getActivity()).deleteCallLogs(ids);
                }
                selectAllHeaderLayout.setVisibility(View.GONE);
                selectAllBox.setChecked(false);
                this.adapter.notifyDataSetChanged();
                stopEditMode();
                break;
        }
    }

    /**
     * Toggles edit mode: a call while it is on leaves it. Entry happens only when the cursor has
     * rows.
     */
    public final void startEditMode() {
        if (!this.editMode) {
            if (cursor.getCount() != 0) {
                this.editMode = true;
                selectAllHeaderLayout.setVisibility(View.VISIBLE);
                selectAllBox.setChecked(false);
                // The delete button is found through the hosting activity, not the fragment's
                // root; its icon shows which mode is active.
                View deleteButton = getActivity().findViewById(R.id.delete_call_log);
                deleteButton.setBackgroundResource(android.R.drawable.ic_delete);
                // Rebinding every row makes bindView show the checkboxes.
                this.adapter.notifyDataSetChanged();
            }
        }
        else {
            stopEditMode();
        }
    }

    /**
     * Does nothing unless edit mode is on; the rebind that follows hides and unchecks every
     * checkbox.
     */
    public final void stopEditMode() {
        if (this.editMode) {
            this.editMode = false;
            selectAllHeaderLayout.setVisibility(View.GONE);
            View deleteButton = getActivity().findViewById(R.id.delete_call_log);
            deleteButton.setBackgroundResource(android.R.drawable.ic_menu_delete);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each return to the fragment starts outside edit mode.
        stopEditMode();
    }
}
