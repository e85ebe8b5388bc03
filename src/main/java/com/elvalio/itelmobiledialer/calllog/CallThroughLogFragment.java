/*
 * Shows the call-through log as a paged, date-grouped list with an edit mode for bulk deletion.
 * The view callback inflates the layout and wires the delete action and the select-all box; onActivityCreated then
 * builds the handler, the list and a CallThroughLogAdapter, and posts an InitialLoadTask. Loaded
 * cursors arrive in the data callback, which restores the scroll position captured by the adapter
 * and decides whether more pages are expected. The adapter reads editMode, selectedIds,
 * cursorCount and loadComplete from this fragment, and writes firstVisiblePosition and topOffset
 * back to it while binding rows.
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

public final class CallThroughLogFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    
    ListView listView = null;
    Handler handler = null;
    CallThroughLogAdapter adapter;
    /**
     * Written by the adapter on every row bind and used to put the list back where it was after a
     * new page loads.
     */
    int firstVisiblePosition = 0;
    int pageNumber = 1;
    private final int pageSize = 50;
    /**
     * Compared with previousCount after each load; a load that does not change it marks loading as
     * complete.
     */
    int cursorCount = 0;
    private int previousCount = 0;
    int topOffset = 0;
    /**
     * While false, binding the row at cursorCount - 1 makes the adapter call getLoaderManager().restartLoader(0, null, this).
     */
    boolean loadComplete = false;
    /**
     * Static, so it is shared by every instance and read by the adapter when it inflates rows.
     */
    static Bundle savedState;
    CheckBox selectAllCheckBox;
    ArrayList selectedIds = null;
    private boolean loadRequested = false;
    Cursor cursor = null;
    /**
     * Read by the adapter to show or hide each row's check box; toggleEditMode and exitEditMode
     * keep it in step with the header and the delete button icon.
     */
    boolean editMode = false;
    private LinearLayout headerLayout;
    private ViewGroup rootView = null;
    
    @Override
    public final android.view.View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState )
    {
        // Creates a fresh selectedIds list each time the view is built, so earlier selections do
        // not carry over.
        savedState = savedInstanceState;
        rootView = (ViewGroup)inflater.inflate(R.layout.calllog_main, null);
        
        ((Button)rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        headerLayout = (LinearLayout)rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox)rootView.findViewById(R.id.edit_option_select_all);
        selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
        selectedIds = new ArrayList();
        return rootView;
    }
    
    @Override
    public final void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        // The handler must exist before the adapter binds rows, because the adapter posts name and
        // photo lookups to it.
        handler = new Handler();
        listView = (ListView)rootView.findViewById(R.id.list_call_logs);
        adapter = new CallThroughLogAdapter(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // The first load is posted rather than run inline, so it starts after this callback
        // returns.
        this.handler.post(new InitialLoadTask(this));
    }
    
    @Override
    public final void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu_edit_options, menu);
        
    }
    
    @Override
    public final boolean onContextItemSelected( MenuItem item )
    {
        AdapterView.AdapterContextMenuInfo info;
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.delete_item:
                // Deletes the single row whose id the menu was opened on; the item counts as
                // handled even when no menu info is present.
                info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
                if (info != null)
                    CallLogStore.getInstance(getActivity()).deleteCallLogs("" + info.id);
                    
                result = true;
                break;
            
            default:
                result = super.onContextItemSelected(item);
        }
        return result;
    }
    
    @Override
    public final void onCreate( Bundle savedInstanceState )
    {
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public final android.content.Loader onCreateLoader( int id, Bundle args )
    {
        
        // Builds the same loader type whatever id is requested.
        return new CallThroughLogLoader(this, getActivity());
    }
    
    @Override
    public final void onLoadFinished( android.content.Loader loader, Object data )
    {
        
        Cursor cursor = (Cursor)data;
        // Example: previousCount 0 and cursorCount 50 restores the scroll position, sets
        // previousCount to 50 and moves pageNumber from 1 to 2. If a later load leaves cursorCount
        // at 50, loadComplete becomes true and no more pages are requested.
        this.adapter.swapCursor(cursor);
        // A new page arrived: keep the list where it was and expect the next page
        if (cursorCount != previousCount) {
            this.listView.setSelectionFromTop(this.firstVisiblePosition, topOffset);
            
            previousCount = cursorCount;
            pageNumber++;
            loadComplete = false;
        } else {
            loadComplete = true;
        }
        
    }
    
    @Override
    public final void onLoaderReset( android.content.Loader loader )
    {
        // Passes null to the adapter so it stops using the reset loader's cursor.
        this.adapter.swapCursor(null);
    }
    
    @Override
    public final void onClick( View v )
    {
        switch (v.getId()) {
            case R.id.take_action: {
                // Joins the selected ids with commas; a selection of 3, 7 and 9 gives "3,7,9".
                String ids = "";
                for (int i = 0; i < selectedIds.size(); i++) {
                        if (ids.length() == 0) {
                            ids = ids + selectedIds.get(i) ;
                        } else {
                            ids += "," + selectedIds.get(i);
                        }
                }
                // A checked select-all box deletes every log and ignores the joined ids.
                if (selectAllCheckBox.isChecked()) {
                    CallLogStore.getInstance(getActivity()).deleteAllCallLogs();
                }

                else {
                    CallLogStore.getInstance(getActivity()).deleteCallLogs(ids);

                }
                headerLayout.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.notifyDataSetChanged();
                exitEditMode();
                break;
            }
        }
        
    }
    
    public final void toggleEditMode()
    {
        // Edit mode starts only when the cursor has rows; the delete button then shows ic_delete
        // until exitEditMode swaps it back.
        if (!editMode) {
            if (cursor.getCount() != 0) {
                editMode = true;
                headerLayout.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
                adapter.notifyDataSetChanged();
            }
        } else
            exitEditMode();
            
    }
    
    public final void exitEditMode() {
        // Does nothing outside edit mode, so it can be called freely from the delete action and
        // from onResume().
        if (editMode) {
            editMode = false;
            headerLayout.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(
                    android.R.drawable.ic_menu_delete);
            adapter.notifyDataSetChanged();
        }
        
    }

    /**
     * Hands the number to the RootActivity that is the parent of fragment.getActivity(), so this fragment
     * must live under that activity.
     */
    static void openNumber(CallThroughLogFragment fragment, String number)
    {
        ((RootActivity) fragment.getActivity().getParent()).openNumber(number);
    }
    
    @Override
    public final void onResume()
    {
        // Whenever onResume() runs, edit mode is left and the header and button icon are restored.
        super.onResume();
        exitEditMode();
    }
    
    
}
