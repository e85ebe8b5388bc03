/*
 * Binds call-log cursor rows to list item views for a CallLogFragment: newView inflates a row and
 * stores a CallLogViewHolder as its tag, and bindView fills that holder from the current row. A
 * row that starts a new calendar day shows a date header, labelled today or yesterday when it
 * matches. bindView also records the list's scroll position in the fragment and restarts loader 0
 * when it binds row pendingCount - 1, which fetches more rows. Contact names and photos are filled
 * by tasks posted to the fragment's handler, and those tasks share this adapter's two caches keyed
 * by phone number.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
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

/**
 * Manages data property of each call log item.
 */
final class CallLogCursorAdapter extends android.support.v4.widget.CursorAdapter {
    /**
     * Owning fragment; it supplies the context, list view, edit-mode flag, selected ids, paging
     * counters and the handler used for contact lookups.
     */
    final CallLogFragment fragment;
    /**
     * Contact names by phone number, shared across rows; the posted name tasks read and fill it,
     * and nothing here clears it.
     */
    HashMap nameCache = new HashMap();
    /**
     * Contact photos by phone number; a null photo is stored too, so a number without a picture is
     * looked up only once.
     */
    HashMap imageCache = new HashMap();

    public CallLogCursorAdapter(CallLogFragment owner) {
        // Starts with no cursor and no auto-requery; the fragment's loader supplies rows later
        // through swapCursor.
        super(owner.getActivity(), null, false);
        this.fragment = owner;
    }

    /**
     * Formats this row's date and the previous row's date as day strings and reports whether they
     * differ. E.g. rows at 10:00 and 09:00 on the same day give equal strings, so only the first
     * gets a header. At position 0 the move to -1 fails, the previous date stays empty, and the
     * row gets a header.
     */
    private static boolean isFirstOfDate(Cursor cursor) {
        boolean b = false;
        int position = cursor.getPosition();
        SimpleDateFormat df = new SimpleDateFormat("dd, MMM yyyy");
        String date = df.format(cursor.getLong(cursor.getColumnIndex("date")));
        String previousDate = "";
        if (cursor.moveToPosition(position - 1)) {
            previousDate = df.format(cursor.getLong(cursor.getColumnIndex("date")));
        }
        // Moves back to the original row; callers read its columns after this returns and would
        // otherwise read the previous row.
        cursor.moveToPosition(position);
        if (previousDate.equalsIgnoreCase("") || !date.equalsIgnoreCase(previousDate)) {
            b = true;
        }
        return b;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            final CallLogViewHolder itemHolder = (CallLogViewHolder) view.getTag();
            itemHolder.showHeader = isFirstOfDate(cursor);

            // Saves the first visible position and its top offset before any reload is started
            // below, so onLoadFinished can put the list back at the same place once the new cursor
            // is in.
            fragment.savedFirstVisible = fragment.listView.getFirstVisiblePosition();
            View firstView = fragment.listView.getChildAt(0);
            fragment.savedTop = (firstView == null) ? 0 : firstView.getTop();

            // Checkboxes show only in edit mode; leaving it also unchecks them so a recycled view
            // carries no stale tick.
            if (this.fragment.editMode) {
                itemHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                itemHolder.checkBox.setVisibility(View.GONE);
                itemHolder.checkBox.setChecked(false);
            }

            // Binding the last row of the current page restarts loader 0 to load more, e.g. with
            // pendingCount 50, binding row 49. noNewRows, set when a load left the count
            // unchanged, stops repeated restarts at the real end.
            if(cursor.getPosition() == fragment.pendingCount -1 && (fragment.noNewRows == false)){
                fragment.getLoaderManager().restartLoader(0, null, fragment);
            }

            if (itemHolder.showHeader) {
                itemHolder.headerSpec.setVisibility(View.VISIBLE);
                SimpleDateFormat df = new SimpleDateFormat("dd, MMM yyyy");
                String date = df.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
                // A day string equal to today's gives the localized today label, one equal to now
                // minus 86,400,000 ms gives yesterday, and any other keeps the dd, MMM yyyy form.
                if (date.equals(df.format(new Date()))) {
                    date = fragment.getString(R.string.today);
                } else if (date.equals(df.format(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24)))) {
                    date = fragment.getString(R.string.yesterday);
                }
                itemHolder.headerText.setText(date);
            } else {
                itemHolder.headerSpec.setVisibility(View.GONE);
            }

            String number = cursor.getString(cursor.getColumnIndex("number"));
            String data = cursor.getString(cursor.getColumnIndex("duration"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            itemHolder.id = cursor.getLong(cursor.getColumnIndex("_id"));

            // The tick comes from the fragment's selected ids and overrides the edit-mode block,
            // so a recycled view shows its own row's state.
            if(fragment.selectedIds.contains(itemHolder.id)){
                itemHolder.checkBox.setChecked(true);
            }else {
                itemHolder.checkBox.setChecked(false);
            }

            itemHolder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
            // Type codes map to icons: 1 incoming, 0 outgoing, 2 missed, 3 the app's call-through
            // icon; other values set no icon.
            if (type == 1) {
                itemHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
            } else if (type == 0) {
                itemHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
            } else if (type == 2) {
                itemHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
            } else if (type == 3) {
                itemHolder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
            }


            // Name and photo lookups run later on the handler rather than inside bindView; they
            // write into this holder and fill the shared caches.
            fragment.handler.post(new ContactNameTaskForAdapter(this, number, itemHolder));
            fragment.handler.post(new ContactImageTaskForAdapter(this, number, itemHolder));
            // Type 3 rows use the call-through duration format. The duration column must hold a
            // decimal integer, since Long.parseLong throws on anything else, null included.
            if(type == 3){
                itemHolder.durationText.setText(DurationFormatter.formatCallThroughDuration(Long.parseLong(data)).toString());
            }else {
                itemHolder.durationText.setText(DurationFormatter.formatDuration(Long.parseLong(data)).toString());
            }

            // Listeners are rebuilt on each bind so a click dials this row's number, not one left
            // from a recycled row.
            itemHolder.logItem.setOnClickListener(new CallNumberClickListener(this, number, itemHolder));
            itemHolder.logItem.setOnLongClickListener(new CallLogLongClickListener(this));
            itemHolder.checkBox.setOnCheckedChangeListener(new CallLogCheckListener(this));
        }
    }

    /**
     * Inflates a row and keeps its child views in a holder set as the view's tag, which bindView
     * reads back; the header flag set here is recomputed on every bind.
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        CallLogViewHolder itemHolder = new CallLogViewHolder();

        // Gets the inflater from the fragment using the state the fragment last saved.
        LayoutInflater inflater = fragment.getLayoutInflater(CallLogFragment.savedState);
        View finalView = inflater.inflate(R.layout.calllog_items, null);

        itemHolder = new CallLogViewHolder();
        itemHolder.checkBox = (CheckBox) finalView.findViewById(R.id.item_select);
        itemHolder.logItem = (LinearLayout) finalView.findViewById(R.id.log_item);

        itemHolder.showHeader = isFirstOfDate(cursor);
        itemHolder.headerText = (TextView) finalView.findViewById(R.id.header);

        itemHolder.nameText = (TextView) finalView.findViewById(R.id.pcl_name);
        itemHolder.typeIcon = (ImageView) finalView.findViewById(R.id.pcl_type);
        itemHolder.numberText = (TextView) finalView.findViewById(R.id.pcl_number);
        itemHolder.timeText = (TextView) finalView.findViewById(R.id.pcl_time);
        itemHolder.contactImage = (ImageView) finalView.findViewById(R.id.contact_image);

        itemHolder.headerSpec = (LinearLayout) finalView.findViewById(R.id.header_spec);
        itemHolder.durationText = (TextView) finalView.findViewById(R.id.pcl_duration);

        finalView.setTag(itemHolder);
        return finalView;
    }

    /**
     * Returning false makes the ListView ask isEnabled for each position instead of assuming every
     * row is enabled.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }
}
