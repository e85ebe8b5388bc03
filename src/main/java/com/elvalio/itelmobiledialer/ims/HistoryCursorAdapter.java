/*
 * Binds message-history rows for HistoryFragment, one row per cursor record, and shares much state
 * with that fragment: it reads its selection mode and its selected number and group sets, writes
 * its scroll position and its name and image caches, and restarts its loader when the last loaded
 * row is bound. bindView adds a day header whenever a row's day differs from the row above, picks
 * a title and avatar for a contact or a group, renders file-transfer states or emoticon text, and
 * shows an unread badge. Row clicks and checkbox changes go to listeners that receive this
 * adapter.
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

final class HistoryCursorAdapter extends CursorAdapter {
   final HistoryFragment fragment;

   public HistoryCursorAdapter(HistoryFragment historyFragment) {
      super(historyFragment.getActivity(), null, false);
      this.fragment = historyFragment;
      // Both caches are keyed by number and start empty with each new adapter, so names or
      // pictures changed since then are looked up again.
      historyFragment.nameCache = new HashMap();
      historyFragment.imageCache = new HashMap();
   }

   @Override
   public final boolean areAllItemsEnabled() {
      return false;
   }

   @Override
   public final void bindView(View view, Context context, Cursor cursor) {
      HistoryViewHolder holder = (HistoryViewHolder)view.getTag();
      // Remember the scroll position so the list can be restored after a reload
      this.fragment.firstVisiblePosition = this.fragment.listView.getFirstVisiblePosition();
      View firstChild = this.fragment.listView.getChildAt(0);
      // The first child's top offset, 0 when the list has no children yet, pairs with the position
      // so the exact pixel scroll can be restored.
      this.fragment.firstVisibleTop = firstChild == null ? 0 : firstChild.getTop();
      // Outside selection mode the box is hidden and cleared; its check state is set again from
      // the selected sets further down.
      if(this.fragment.selectionMode) {
         holder.selectBox.setVisibility(View.VISIBLE);
      } else {
         holder.selectBox.setVisibility(View.GONE);
         holder.selectBox.setChecked(false);
      }

      // Reaching the last loaded row loads further history
      if(cursor.getPosition() == this.fragment.loadedCount - 1 && !this.fragment.allLoaded) {
         this.fragment.getLoaderManager().restartLoader(0, null, this.fragment);
      }

      String number = cursor.getString(cursor.getColumnIndex("number"));
      String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
      int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
      long date = cursor.getLong(cursor.getColumnIndex("date"));
      long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
      String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
      int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
      int position = cursor.getPosition();
      // The pattern "dd, MMM yyyy" drops the time of day, so two messages on the same calendar day
      // format to equal strings whatever their hour.
      DateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
      String day = dayFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
      String previousDay = "";
      // Peeks at the previous record; at position 0 the move fails and previousDay stays empty, so
      // the first row always gets a header.
      if(cursor.moveToPosition(position - 1)) {
         previousDay = dayFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
      }

      // Puts the cursor back on this row, where the CursorAdapter placed it for this bind.
      cursor.moveToPosition(position);
      // A day header is shown above the first message of each day
      if(previousDay.equalsIgnoreCase("") || !day.equalsIgnoreCase(previousDay)) {
         holder.headerLayout.setVisibility(View.VISIBLE);
         DateFormat headerFormat = new SimpleDateFormat("dd, MMM yyyy");
         String header = headerFormat.format(Long.valueOf(date));
         if(header.equals(headerFormat.format(new Date()))) {
            header = this.fragment.getString(R.string.today);
         } else if(header.equals(headerFormat.format(new Date(System.currentTimeMillis() - 86400000L)))) {
            header = this.fragment.getString(R.string.yesterday);
         }

         holder.headerText.setText(header);
      } else {
         holder.headerLayout.setVisibility(View.GONE);
      }

      holder.number = number;
      holder.groupId = groupId;
      // A row is checked when either its number or its group id is among the fragment's
      // selections.
      if(!this.fragment.selectedNumbers.contains(number) && !this.fragment.selectedGroups.contains(groupId)) {
         holder.selectBox.setChecked(false);
      } else {
         holder.selectBox.setChecked(true);
      }

      // A locale-dependent time only, such as "3:07 PM".
      holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
      // Types 1 and 2 share the incoming icon, type 0 uses the outgoing one.
      if(messageType == 1) {
         holder.typeImage.setBackgroundResource(R.drawable.ims_incoming);
      } else if(messageType == 0) {
         holder.typeImage.setBackgroundResource(R.drawable.ims_outgoing);
      } else if(messageType == 2) {
         holder.typeImage.setBackgroundResource(R.drawable.ims_incoming);
      }

      String name;
      // Testing containsKey rather than a null value means a lookup that found no name is cached
      // too, so unknown numbers are not looked up again on every bind.
      if(!this.fragment.nameCache.containsKey(number)) {
         name = ContactUtils.getContactName(this.fragment.getActivity(), number);
         this.fragment.nameCache.put(number, name);
      } else {
         name = (String)this.fragment.nameCache.get(number);
      }

      if(groupId != null) {
         holder.nameText.setText(CallLogStore.getInstance(this.fragment.getActivity()).getGroupName(groupId));
         // Group rows show a member count in place of a number, for example "3 Participants" when
         // the member array has three elements.
         holder.numberText.setText(CallLogStore.getInstance(this.fragment.getActivity()).getGroupMembers(groupId).length + " Participants");
      } else if(name != null && !name.equals("")) {
         holder.nameText.setText(name);
         holder.numberText.setText(number);
      } else {
         // Numbers without a contact name show the number as title and the unknown label beneath
         // it.
         holder.nameText.setText(number);
         holder.numberText.setText(this.fragment.getString(R.string.unknown));
      }

      Bitmap bitmap;
      if(!this.fragment.imageCache.containsKey(number)) {
         // Avatars are decoded at 96 by 96 and cached per number, null results included, in the
         // same way as names.
         bitmap = AvatarLoader.loadContactBitmap(context, number, 96, 96);
         this.fragment.imageCache.put(number, bitmap);
      } else {
         bitmap = (Bitmap)this.fragment.imageCache.get(number);
      }

      // Group rows always show the group icon, whatever bitmap was cached for the number.
      if(groupId != null) {
         holder.contactImage.setImageResource(R.drawable.ic_action_group);
      } else if(bitmap == null) {
         holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
      } else {
         holder.contactImage.setImageBitmap(bitmap);
      }

      TextView contentText = holder.contentText;
      // Content starting with "[file]:" is a file transfer, and its text comes from
      // deliveryStatus: 200 means success and 404 failure in either direction, any other outgoing
      // status shows sending in progress, and 1000 shows receiving in progress.
      if(content.startsWith("[file]:")) {
         if(messageType == 0) {
            if(deliveryStatus == 200) {
               contentText.setText(R.string.ft_sending_successful);
            } else if(deliveryStatus == 404) {
               contentText.setText(R.string.ft_sending_failed);
            } else {
               contentText.setText(R.string.ft_sending_ongoing);
            }
         } else if(messageType == 1) {
            if(deliveryStatus == 200) {
               contentText.setText(R.string.ft_receiving_sucessful);
            } else if(deliveryStatus == 1000) {
               contentText.setText(R.string.ft_receiving_ongoing);
            } else if(deliveryStatus == 404) {
               contentText.setText(R.string.ft_receiving_failed);
            }
         }
      } else {
         contentText.setText(EmoticonList.getSmiledText(this.fragment.getActivity(), content));
      }

      int unreadCount;
      // Unread counts are taken per number for one-to-one rows and per group id for group rows.
      if(groupId == null) {
         unreadCount = CallLogStore.getInstance(this.fragment.getActivity()).getUnreadCount(number);
      } else {
         unreadCount = CallLogStore.getInstance(this.fragment.getActivity()).getGroupUnreadCount(groupId);
      }

      if(unreadCount > 0) {
         holder.notificationText.setVisibility(View.VISIBLE);
         holder.notificationText.setText(String.valueOf(unreadCount));
      } else {
         holder.notificationText.setVisibility(View.GONE);
      }

      // New listeners are attached on every bind so a recycled view carries this row's message id,
      // group id and number.
      holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this, messageId, groupId, number));
      holder.selectBox.setOnCheckedChangeListener(new HistoryItemCheckListener(this, groupId));
   }

   @Override
   public final View newView(Context context, Cursor cursor, ViewGroup parent) {
      // bindView casts each view's tag to HistoryViewHolder, so rows must be created here with the
      // holder set as tag.
      View view = this.fragment.getLayoutInflater(this.fragment.savedState).inflate(R.layout.ims_history_items, null);
      HistoryViewHolder holder = new HistoryViewHolder();
      holder.headerText = (TextView)view.findViewById(R.id.pcl_header);
      holder.selectBox = (CheckBox)view.findViewById(R.id.item_select);
      holder.nameText = (TextView)view.findViewById(R.id.pcl_name);
      holder.typeImage = (ImageView)view.findViewById(R.id.pcl_type);
      holder.numberText = (TextView)view.findViewById(R.id.pcl_number);
      holder.timeText = (TextView)view.findViewById(R.id.pcl_time);
      holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
      holder.contentText = (TextView)view.findViewById(R.id.pcl_duration);
      holder.notificationText = (TextView)view.findViewById(R.id.notification);
      holder.contentLayout = (LinearLayout)view.findViewById(R.id.pcl_content);
      holder.headerLayout = (LinearLayout)view.findViewById(R.id.header);
      view.setTag(holder);
      return view;
   }
}
