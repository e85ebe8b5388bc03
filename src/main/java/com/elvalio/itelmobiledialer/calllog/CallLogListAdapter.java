/*
 * Binds VoIP call log rows from a cursor into list views for CallLogListFragment, grouping them
 * under day headers. newView inflates each row and stores a VoipLogViewHolder as its tag, and the
 * bind step fills that holder from the cursor's date, number, duration, type and _id columns.
 * While binding, it writes the list's scroll position into the fragment and, on the last loaded
 * row, calls fragment.getLoaderManager().restartLoader(0, null, fragment) unless loading is complete. The contact name and photo
 * are looked up by Runnables posted to the fragment's handler, which cache their results in
 * nameCache and photoCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogListAdapter extends android.support.v4.widget.CursorAdapter {
    final CallLogListFragment fragment;
    /**
     * Keyed by number; values may be null for numbers with no contact, so containsKey and not a
     * null get decides whether to look up again.
     */
    HashMap nameCache = new HashMap();
    HashMap photoCache = new HashMap();

    public CallLogListAdapter( CallLogListFragment parent ) {
        super(parent.getActivity(), null, false);
        fragment = parent;
    }
    
    /**
     * A row gets a header when it is the first row or its day, formatted as dd, MMM yyyy, differs
     * from the previous row's. At position 0 moveToPosition(-1) fails and previousDateStr stays
     * empty, so the first row always gets a header.
     */
    private static boolean isHeaderNeeded( Cursor cursor )
    {
        
        boolean flag = false;
        int position = cursor.getPosition();
        String currentDateStr = "";
        String previousDateStr = "";
        SimpleDateFormat df = new SimpleDateFormat("dd, MMM yyyy");
        
        // current
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        currentDateStr = df.format(Long.valueOf(date));
        if (cursor.moveToPosition(position - 1)) {
            date = cursor.getLong(cursor.getColumnIndex("date"));
            previousDateStr = df.format(Long.valueOf(date));

        }
        // The cursor must be moved back because the caller goes on reading columns at the original
        // position.
        cursor.moveToPosition(position);
        if (previousDateStr.equalsIgnoreCase("") || !currentDateStr.equalsIgnoreCase(previousDateStr)) {
            flag = true;
        }
        return flag;
    }
    
    @Override
    public final void bindView( View view, Context context, Cursor cursor )
    {
        if (cursor != null) {
            VoipLogViewHolder holder = (VoipLogViewHolder)view.getTag();
            holder.showHeader = isHeaderNeeded(cursor);
            // The first visible position and the top pixel offset of the first child are saved on
            // every bind, so the fragment can restore them after the next page replaces the
            // cursor; with no children, the offset is 0.
            fragment.savedFirstVisible = fragment.listView.getFirstVisiblePosition();
            View v = fragment.listView.getChildAt(0);
            fragment.savedTop = (v == null) ? 0 : v.getTop();
            if (fragment.editMode) {
                holder.selectBox.setVisibility(View.VISIBLE);
            } else {
                holder.selectBox.setVisibility(View.GONE);
                // Outside edit mode the box is also unchecked; the selectedIds check further down
                // can set it again.
                holder.selectBox.setChecked(false);
            }
            // Only the row at index pendingCount - 1 triggers this, and only while the fragment has
            // not marked loading complete.
            if (cursor.getPosition() == fragment.pendingCount - 1 && !fragment.noNewRows) {

                fragment.getLoaderManager().restartLoader(0, null, fragment);

            }
            
            if (holder.showHeader) {
                
                holder.headerLayout.setVisibility(View.VISIBLE);
                
                SimpleDateFormat df = new SimpleDateFormat("dd, MMM yyyy");
                
                String currentDateStr = df.format(new Date(cursor.getLong(cursor
                        .getColumnIndex("date"))));

                // Yesterday is found by subtracting 86,400,000 ms (24*60*60*1000) from the current
                // time and comparing the formatted day strings.
                if (currentDateStr.equals(df.format(new Date()))) {
                    currentDateStr = fragment.getString(R.string.today);
                } else if (currentDateStr.equals(df.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)))) {
                    currentDateStr = fragment.getString(R.string.yesterday);
                }
                
                holder.headerText.setText(currentDateStr);
                
            } else {
                holder.headerLayout.setVisibility(View.GONE);
            }
            final String number = cursor.getString(cursor.getColumnIndex("number"));
            String duration = cursor.getString(cursor.getColumnIndex("duration"));
            final int type = cursor.getInt(cursor.getColumnIndex("type"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            holder.id = cursor.getLong(cursor.getColumnIndex("_id"));
            // holder.id is boxed to a Long here, so selectedIds must hold Long values for a match.
            if (fragment.selectedIds.contains(holder.id)) {
                holder.selectBox.setChecked(true);
            } else {
                holder.selectBox.setChecked(false);
            }
            holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
            // Type 1 is drawn as incoming, 0 as outgoing and 2 as missed; other values set no icon
            // here.
            if (type == 1) {
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
            } else if (type == 0) {
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
            } else if (type == 2) {
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
            }

            // Name
            this.fragment.handler.post(new NameLookupTask(this, number, holder));

            // Photo
            this.fragment.handler.post(new PhotoLookupTask(this, number, holder));

            // The name and photo tasks posted above run after this bind returns and write into
            // this holder at that time. parseLong throws if the duration column is null or not
            // numeric.
            holder.durationText.setText(DurationFormatter.formatDuration(Long.parseLong(duration)).toString());
            holder.itemLayout.setOnClickListener(new VoipItemClickListener(this, number, holder));
            holder.itemLayout.setOnLongClickListener(new VoipItemLongClickListener(this));
            holder.selectBox.setOnCheckedChangeListener(new VoipItemCheckListener(this));
        }
    }

    
    @Override
    public final View newView( Context context, Cursor cursor, ViewGroup parent )
    {
        // The holder is stored as the view tag so the bind step can fetch it with getTag.
        VoipLogViewHolder holder = new VoipLogViewHolder();
        View view = fragment.getLayoutInflater(CallLogListFragment.savedState).inflate(R.layout.calllog_items,
                null);
        holder = new VoipLogViewHolder();
        holder.selectBox = (CheckBox)view.findViewById(R.id.item_select);
        holder.itemLayout = (LinearLayout)view.findViewById(R.id.log_item);
        holder.showHeader = isHeaderNeeded(cursor);
        holder.headerText = (TextView)view.findViewById(R.id.header);
        holder.nameText = (TextView)view.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView)view.findViewById(R.id.pcl_type);
        holder.numberText = (TextView)view.findViewById(R.id.pcl_number);
        holder.timeText = (TextView)view.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
        holder.headerLayout = (LinearLayout)view.findViewById(R.id.header_spec);
        holder.durationText = (TextView)view.findViewById(R.id.pcl_duration);
        view.setTag(holder);
        return view;
    }
    
    @Override
    public final boolean areAllItemsEnabled()
    {
        // Returning false lets the list treat items as individually enabled or disabled.
        return false;
    }
    
}
