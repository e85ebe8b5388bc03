/*
 * Binds message-history cursor rows into list items that show a contact or group name, the time, a
 * direction icon, the message text and an unread count. newView inflates the layout and keeps its
 * views in an ImsHistoryViewHolder, and bindView fills them. bindView also reads and writes state
 * on the owning ImsHistoryFragment: the scroll position used to restore the list after a page
 * load, selectionMode and selectedIds for the delete checkboxes, and cursorCount and endReached
 * for paging. Contact names and photos are looked up once per number and kept for the adapter's
 * lifetime.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class ImsHistoryAdapter extends CursorAdapter
{

	/**
	 * Owner whose package-visible fields this adapter reads and writes while binding.
	 */
	final ImsHistoryFragment fragment;
	/**
	 * Keyed by number and never cleared, so each number reaches ContactUtils at most once per
	 * adapter. Null results are cached too, because the check is containsKey, not get.
	 */
	private HashMap	nameCache	= new HashMap();
	private HashMap	photoCache	= new HashMap();

	public ImsHistoryAdapter(ImsHistoryFragment fragment)
	{
		// Starts with no cursor and no auto-requery; rows appear once the fragment's loader
		// delivers a cursor through swapCursor.
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor)
	{
		ImsHistoryViewHolder holder = (ImsHistoryViewHolder)view.getTag();
		// Each bind records the list's first visible row and that row's top pixel offset.
		// onLoadFinished passes them to setSelectionFromTop so the list does not jump when a new
		// page replaces the cursor.
		this.fragment.firstVisiblePosition = this.fragment.historyList.getFirstVisiblePosition();
		View firstChild = this.fragment.historyList.getChildAt(0);
		int top;
		if (firstChild == null)
			top = 0;
		else
			top = firstChild.getTop();
		this.fragment.topOffset = top;
		if (this.fragment.selectionMode == true)
		{
			holder.selectBox.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.selectBox.setVisibility(View.GONE);
			holder.selectBox.setChecked(false);
		}
		// last loaded row is being shown: load the next page
		if ((cursor.getPosition() == -1 + this.fragment.cursorCount) && (!this.fragment.endReached))
			this.fragment.getLoaderManager().restartLoader(0, null, this.fragment);
		String number = cursor.getString(cursor.getColumnIndex("number"));
		String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
		int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
		// Example for the paging check above: with cursorCount 50, binding position 49 restarts
		// loader 0 unless endReached is set.
		int position = cursor.getPosition();
		SimpleDateFormat df = new SimpleDateFormat("dd, MMM yyyy");

		String day = df.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
		String previousDay = "";
		// Row 0 has no previous row, so previousDay stays "" and a header is always shown there.
		if (cursor.moveToPosition(position - 1))
			previousDay = df.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
		// Moving back to the bound row matters because the deliverystatus read further down must
		// come from this row, not the previous one.
		cursor.moveToPosition(position);
		// a day header is shown above the first row of each day
		boolean showHeader = (previousDay.equalsIgnoreCase("")) || (!day.equalsIgnoreCase(previousDay));

		if (showHeader)
		{
			holder.headerLayout.setVisibility(View.VISIBLE);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");

			String header = dateFormat.format(Long.valueOf(date));

			// Today and yesterday are found by comparing formatted day strings. Yesterday is now
			// minus 86,400,000 ms (24 hours), so it is the calendar day 24 hours back.
			if (header.equals(dateFormat.format(new Date())))
				header = this.fragment.getString(R.string.today);
			else if (header.equals(dateFormat.format(new Date(System.currentTimeMillis() - 86400000L))))
				header = this.fragment.getString(R.string.yesterday);
			holder.headerText.setText(header);
		}
		else
		{
			holder.headerLayout.setVisibility(View.GONE);
		}
		holder.groupId = groupId != null ? groupId : number;
		// Selection is keyed by groupId, or by number on one-to-one rows, not by row id.
		if (this.fragment.selectedIds.contains(holder.groupId)) {
			holder.selectBox.setChecked(true);
		} else {
			holder.selectBox.setChecked(false);
		}
		holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));

		// Types 1 and 2 both show the incoming icon and 0 the outgoing one; any other value leaves
		// whatever icon the recycled view already had.
		if (messageType == 1)
		{
			holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
		}
		else if (messageType == 0)
		{
			holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
		}
		else if (messageType == 2)
		{
			holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
		}

		String name;
		if (!this.nameCache.containsKey(number))
		{
			name = ContactUtils.getContactName(this.fragment.getActivity(), number);
			this.nameCache.put(number, name);
		}
		else
		{
			name = (String)this.nameCache.get(number);
		}
		// Group rows show the stored group name and a member count, so three members give "3
		// Participants". Other rows show a known contact name with the number below it, or the
		// number with the unknown label.
		if (groupId != null)
		{
			holder.nameText.setText(CallLogStore.getInstance(fragment.getActivity()).getGroupName(groupId));
			holder.numberText.setText(CallLogStore.getInstance(fragment.getActivity()).getGroupMembers(groupId).length + " Participants");
		}
		else if (name != null && !name.equals(""))
		{
			holder.nameText.setText(name);
			holder.numberText.setText(number);
		}
		else
		{
			holder.nameText.setText(number);
			holder.numberText.setText(fragment.getString(R.string.unknown));
		}

		Bitmap bmap;
		if (!this.photoCache.containsKey(number))
		{
			bmap = ContactUtils.getContactPhoto(this.fragment.getActivity(), number);
			this.photoCache.put(number, bmap);
		}
		else
		{
			bmap = (Bitmap)this.photoCache.get(number);
		}
		// Group rows always get the group icon, even though the photo lookup above ran for the
		// number.
		if (groupId != null)
			holder.contactImage.setImageResource(R.drawable.ic_action_group);
		else if (bmap == null)
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		else {
			holder.contactImage.setImageBitmap(bmap);
		}

		holder.contentText.setText(EmoticonList.withEmoticons(context, content));
		// fileState is passed to setText(int), so it is a string resource id. For content starting
		// with "[file]:", any non-zero state replaces the raw text.
		int fileState = MessageAdapter.fileState(messageType, cursor.getInt(cursor.getColumnIndex("deliverystatus")));
		if (content.startsWith("[file]:") && fileState != 0)
			holder.contentText.setText(fileState);

		int unreadCount;
		// Unread counts are queried from CallLogStore on every bind, per number for one-to-one
		// rows and per groupId for group rows.
		if (groupId == null) {
			unreadCount = CallLogStore.getInstance(this.fragment.getActivity()).getUnreadMessageCount(number);
		} else {
			unreadCount = CallLogStore.getInstance(this.fragment.getActivity()).getUnreadGroupMessageCount(groupId);
		}
		if (unreadCount > 0) {
			holder.notificationText.setVisibility(View.VISIBLE);
			holder.notificationText.setText(String.valueOf(unreadCount));
		} else {
			holder.notificationText.setVisibility(View.GONE);
		}
		// New listeners are made on each bind so that a recycled view carries this row's id,
		// groupId and number.
		holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this, id, groupId, number));
		holder.selectBox.setOnCheckedChangeListener(new SelectionChangeListener(this));
	}

	/**
	 * Returning false tells the ListView that some rows may be disabled, so it checks isEnabled
	 * for each position.
	 */
	public final boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Inflated without a parent; the holder stored as the view's tag is what bindView reads
		// back.
		View view = this.fragment.getLayoutInflater(this.fragment.savedState).inflate(R.layout.ims_history_items, null);
		ImsHistoryViewHolder holder = new ImsHistoryViewHolder();
		holder.headerText = ((TextView)view.findViewById(R.id.pcl_header));

		holder.selectBox = ((CheckBox)view.findViewById(R.id.item_select));

		holder.nameText = ((TextView)view.findViewById(R.id.pcl_name));
		holder.typeIcon = ((ImageView)view.findViewById(R.id.pcl_type));

		holder.numberText = ((TextView)view.findViewById(R.id.pcl_number));
		holder.timeText = ((TextView)view.findViewById(R.id.pcl_time));
		holder.contactImage = ((ImageView)view.findViewById(R.id.contact_image));

		holder.contentText = ((TextView)view.findViewById(R.id.pcl_duration));
		holder.notificationText = ((TextView)view.findViewById(R.id.notification));

		holder.contentLayout = ((LinearLayout)view.findViewById(R.id.pcl_content));
		holder.headerLayout = ((LinearLayout)view.findViewById(R.id.header));
		view.setTag(holder);
		return view;
	}
}
