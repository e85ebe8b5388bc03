/*
 * Binds favorite-contact cursor rows into phonebook_contact_row views for FavoriteFragment,
 * showing the name, a free-call badge and the contact photo. Each photo is fetched once per lookup
 * key and then cached. The fragment's scroll listener decides whether the photo or a placeholder
 * is shown. Each bound row gets a click listener that carries the contact's name, id and cursor
 * position.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.HashMap;

final class FavoriteAdapter extends CursorAdapter
{
	/**
	 * Maps lookup key to bitmap, including null for contacts without a photo, so those are not
	 * queried again; nothing here removes entries.
	 */
	private HashMap bitmapCache = null;
	final FavoriteFragment fragment;
	
	public FavoriteAdapter(FavoriteFragment fragment)
	{
		// Starts with no cursor; FavoriteFragment supplies one through swapCursor.
		super(fragment.getActivity(), null, true);
		this.fragment = fragment;
		bitmapCache = new HashMap();
	}

	@Override
	public View newView(final Context context, Cursor cursor, ViewGroup group)
	{
		LayoutInflater inflater = fragment.getLayoutInflater(fragment.savedState);

		View view = inflater.inflate(R.layout.phonebook_contact_row, null);
		
		// The activated-state background relies on the activated view state that Honeycomb
		// introduced, so older versions get the plain background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			view.setBackgroundResource(R.drawable.phonebook_list_background_activated);
		}
		else 
		{
			view.setBackgroundResource(R.drawable.phonebook_list_background);
		}
		
		final ContactViewHolder viewHolder = new ContactViewHolder();
		viewHolder.nameText = (TextView) view.findViewById(R.id.tvName);
		viewHolder.callFreeIcon = (ImageView) view.findViewById(R.id.callfree);
		viewHolder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
		view.findViewById(R.id.header).setVisibility(View.GONE);
		view.setTag(viewHolder);
		
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ContactViewHolder holder = (ContactViewHolder) view.getTag();
		
		final String name = cursor.getString(cursor.getColumnIndex("display_name"));
		final String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
		final long id = cursor.getLong(cursor.getColumnIndex("_id"));
	
		holder.nameText.setText(name);
		// The badge needs both free calling enabled and the lookup key recognised as an app
		// contact.
		if(SIPProvider.freeCallEnabled && CallLogStore.getInstance(FavoriteFragment.appContext).isAppContact(lookupKey)==true)
			holder.callFreeIcon.setImageResource(R.drawable.ic_phonebook_inaani);
		else
			holder.callFreeIcon.setImageResource(R.drawable.ic_phonebook_transparent);
		
		Bitmap bitmap = null;
		
		if (!bitmapCache.containsKey(lookupKey))
		{
			bitmap = ContactUtils.getPhotoByLookupKey(fragment.getActivity(), lookupKey); 
			
			bitmapCache.put(lookupKey, bitmap);
		}
		
		else
		{
			bitmap = (Bitmap) bitmapCache.get(lookupKey);
		}
		
		// While the list is flinging, the placeholder is shown even when a cached photo exists.
		if (fragment.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING && bitmap != null)
		{
			holder.contactImage.setImageBitmap(bitmap);
		}
		
		else
		{
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		}
		
		// The position is captured at bind time; rebinding a recycled view replaces the listener.
		final int pos = cursor.getPosition(); 

        view.setOnClickListener(new FavoriteRowClickListener(this, name, id, pos));
	}
}
