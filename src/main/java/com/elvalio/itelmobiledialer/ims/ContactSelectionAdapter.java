/*
 * Binds rows of a contact cursor into a selectable list for IMSPeopleSelectionActivity. newView
 * inflates a row and caches its views in a ContactViewHolder, and bindView fills that holder from
 * the cursor's number, name, presence state and presence note columns. Each row's checkbox shows
 * whether its number is in selectedNumbers, and the listeners attached in bindView receive this
 * adapter so they can work on that list. Pictures load through the activity's imageLoader, and
 * unread badges come from the CallLogStore singleton.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;

final class ContactSelectionAdapter extends CursorAdapter {
   /**
    * Numbers of the checked rows, kept across view recycling; getSelectedNumbers hands out this
    * same list, so callers see later changes to it.
    */
   ArrayList selectedNumbers = null;
   final IMSPeopleSelectionActivity activity;

   public ContactSelectionAdapter(IMSPeopleSelectionActivity selectionActivity) {
      // Starts with no cursor and no auto-requery, so the list stays empty until a cursor is
      // supplied.
      super(selectionActivity, null, false);
      this.activity = selectionActivity;
      this.selectedNumbers = new ArrayList();
   }

   public final ArrayList getSelectedNumbers() {
      return this.selectedNumbers;
   }

   @Override
   public final void bindView(View view, Context context, Cursor cursor) {
      ContactViewHolder holder = (ContactViewHolder)view.getTag();
      String number = cursor.getString(cursor.getColumnIndex("number"));
      int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
      String presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));
      String name = cursor.getString(cursor.getColumnIndex("name"));
      // A null or empty name falls back to the raw number as the row title.
      if(name != null && !name.equals("")) {
         holder.nameText.setText(name);
      } else {
         holder.nameText.setText(number);
      }

      holder.statusText.setText(EmoticonList.getSmiledText(context, presenceNote));
      // Presence codes map 1 to online, 3 to away and 2 to busy; any other value, including 0,
      // shows offline.
      if(presenceState == 1) {
         holder.stateImage.setBackgroundResource(android.R.drawable.presence_online);
      } else if(presenceState == 3) {
         holder.stateImage.setBackgroundResource(android.R.drawable.presence_away);
      } else if(presenceState == 2) {
         holder.stateImage.setBackgroundResource(android.R.drawable.presence_busy);
      } else {
         holder.stateImage.setBackgroundResource(android.R.drawable.presence_offline);
      }

      // Numbers queued for refresh reload their picture once
      if(IMSPeopleSelectionActivity.numbersToRefresh.contains(number)) {
         this.activity.imageLoader.loadImage(number, holder.contactImage, true);
         IMSPeopleSelectionActivity.numbersToRefresh.remove(number);
      } else {
         this.activity.imageLoader.loadImage(number, holder.contactImage, false);
      }

      int unreadCount = CallLogStore.getInstance(this.activity).getUnreadCount(number);
      String unreadText = String.valueOf(unreadCount);
      // The badge is hidden explicitly for a zero count so a recycled row does not keep the count
      // of the row it showed before.
      if(unreadCount > 0) {
         holder.notificationText.setVisibility(View.VISIBLE);
         holder.notificationText.setText(unreadText);
      } else {
         holder.notificationText.setVisibility(View.GONE);
      }

      view.setOnClickListener(new ContactRowClickListener(this, holder));
      // The listener is attached before setChecked below, so a change that setChecked triggers is
      // reported for this row's number and not for the number of the row the view was recycled
      // from.
      holder.selectionBox.setOnCheckedChangeListener(new ContactCheckListener(this, number));
      if(this.selectedNumbers.contains(number)) {
         holder.selectionBox.setChecked(true);
      } else {
         holder.selectionBox.setChecked(false);
      }

   }

   @Override
   public final View newView(Context context, Cursor cursor, ViewGroup parent) {
      // bindView relies on the ContactViewHolder stored with setTag here, so every view it
      // receives must have been created by this method.
      View view = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row, null);
      ContactViewHolder holder = new ContactViewHolder();
      holder.nameText = (TextView)view.findViewById(R.id.name);
      holder.stateImage = (ImageView)view.findViewById(R.id.state);
      holder.statusText = (TextView)view.findViewById(R.id.status);
      holder.notificationText = (TextView)view.findViewById(R.id.notification);
      holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
      holder.selectionBox = (CheckBox)view.findViewById(R.id.checkBoxSelection);
      view.setTag(holder);
      return view;
   }
}
