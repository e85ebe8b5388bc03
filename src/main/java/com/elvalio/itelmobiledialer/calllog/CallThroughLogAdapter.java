/*
 * Binds call-through log rows from a cursor into list views for CallThroughLogFragment, grouping
 * them under day headers. newView inflates each row and stores a ContactViewHolder as its tag, and
 * the bind step fills it from the cursor's date, number, duration and _id columns. While binding,
 * it writes the list's scroll position into the fragment and, on the last loaded row, calls
 * fragment.getLoaderManager().restartLoader(0, null, fragment) unless loadComplete is set. The contact name and photo are filled by
 * ContactNameTask and ContactImageTask, posted to the fragment's handler, with nameCache and
 * imageCache held here.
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

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallThroughLogAdapter extends android.support.v4.widget.CursorAdapter {
    final CallThroughLogFragment fragment;
    /**
     * Both maps are keyed by number and belong to this adapter instance, so a new adapter starts
     * with empty caches.
     */
    HashMap nameCache = new HashMap();
    HashMap imageCache = new HashMap();
    
    public CallThroughLogAdapter( CallThroughLogFragment parent )
    {
        
        super(parent.getActivity(), null, false);
        fragment = parent;
    }
    
    /**
     * Returns true for the first row, where moveToPosition(-1) fails and previousDateStr stays
     * empty, and for any row whose dd, MMM yyyy day differs from the row above.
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
        
        // Restores the position so the caller's column reads still refer to the row being bound.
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
            ContactViewHolder holder = (ContactViewHolder)view.getTag();
            holder.showHeader = isHeaderNeeded(cursor);
            // Recorded on every bind; the fragment uses these values with setSelectionFromTop
            // after a new page arrives. With no child views, the offset is 0.
            fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
            View v = fragment.listView.getChildAt(0);
            fragment.topOffset = (v == null) ? 0 : v.getTop();
            if (fragment.editMode) {
                holder.selectBox.setVisibility(View.VISIBLE);
            } else {
                holder.selectBox.setVisibility(View.GONE);
                holder.selectBox.setChecked(false);
            }
            // Example: with cursorCount 50, binding the row at index 49 triggers the call while
            // loadComplete is false.
            if (cursor.getPosition() == fragment.cursorCount - 1 && !fragment.loadComplete) {
                fragment.getLoaderManager().restartLoader(0, null, fragment);
            }
            
            if (holder.showHeader) {

                holder.headerLayout.setVisibility(View.VISIBLE);

                SimpleDateFormat df = new SimpleDateFormat("dd, MMM yyyy");
                
                String currentDateStr = df.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));

                // Days equal to the current day or to the current time minus 86,400,000 ms get the
                // today or yesterday string instead of the date.
                if (currentDateStr.equals(df.format(new Date()))) {
                    currentDateStr = fragment.getString(R.string.today);
                } else if (currentDateStr.equals(df.format(new Date(System.currentTimeMillis() - 24*60*60*1000)))) {
                    currentDateStr = fragment.getString(R.string.yesterday);
                 }
                
                holder.headerText.setText(currentDateStr);
            }
            else {
                holder.headerLayout.setVisibility(View.GONE);
            }

            final String number = cursor.getString(cursor.getColumnIndex("number"));
            String duration = cursor.getString(cursor.getColumnIndex("duration"));
            final int type = cursor.getInt(cursor.getColumnIndex("type"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            holder.id = cursor.getLong(cursor.getColumnIndex("_id"));
            // holder.id is boxed to a Long, so only Long entries in selectedIds check the box.
            if (fragment.selectedIds.contains(holder.id))
                holder.selectBox.setChecked(true);
            else
                holder.selectBox.setChecked(false);
            holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));

            // Every row here gets the same call-through icon; the type column read above does not
            // change it.
            holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);

            // Name
            this.fragment.handler.post(new ContactNameTask(this, number, holder));

            // Photo
            this.fragment.handler.post(new ContactImageTask(this, number, holder));

            // Uses the call-through duration format; parseLong throws if the duration column is
            // null or not numeric.
            holder.durationText.setText(com.elvalio.itelmobiledialer.util.DurationFormatter.formatCallThroughDuration(Long.parseLong(duration)).toString());
            holder.itemLayout.setOnClickListener( new CallThroughItemClickListener( this, number, holder ) );
            holder.itemLayout.setOnLongClickListener( new CallThroughItemLongClickListener( this ) );
            holder.selectBox.setOnCheckedChangeListener(new CallThroughItemCheckListener(this) );

        }
    }
    
    @Override
    public final View newView( Context context, Cursor cursor, ViewGroup parent )
    {
        // The holder becomes the view tag, which the bind step casts back to ContactViewHolder.
        ContactViewHolder holder = new ContactViewHolder();
        View view = fragment.getLayoutInflater(CallThroughLogFragment.savedState).inflate(R.layout.calllog_items,
                null);
        holder = new ContactViewHolder();
        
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
