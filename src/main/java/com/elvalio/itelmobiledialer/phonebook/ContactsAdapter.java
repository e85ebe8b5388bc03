/*
 * Binds the contacts cursor to list rows. newView inflates a row once and stores its views in a
 * ContactViewHolder; bindView fills those views for the cursor's current row. For each row,
 * bindView compares the first letter with the previous row's to show or hide the letter header. It
 * marks app contacts when free calls are on, and it takes the photo from a per-adapter cache that
 * loads each lookup key at most once. Each bind attaches a new click listener carrying that row's
 * name, id and position.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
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

/**
 * Rows of the all-contacts list, as FavoriteAdapter's, with a letter header over the first name of
 * each letter.
 */
final class ContactsAdapter extends CursorAdapter {
    /**
     * Supplies the inflater, the scroll state and, through ContactRowClickListener, the selection
     * listener, page listener and list.
     */
    final ContactsFragment fragment;
    /**
     * Photos by lookup key; a contact without a photo is kept as null.
     */
    private final HashMap bitmapCache = new HashMap();

    ContactsAdapter(ContactsFragment fragment) {
        // Starts with no cursor and with auto-requery off, so no rows appear until a cursor is set
        // on the adapter.
        super(fragment.getActivity(), null, false);
        this.fragment = fragment;
    }

    /**
     * Returns the uppercased first character of display_name; for example, "anna" gives "A". An
     * empty name throws StringIndexOutOfBoundsException and a null name throws
     * NullPointerException.
     */
    private static String letter(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("display_name")).substring(0, 1).toUpperCase();
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // With a null parent, the layout parameters of the row layout's root are not applied.
        View view = fragment.getLayoutInflater(fragment.savedState).inflate(R.layout.phonebook_contact_row, null);
        // The activated background lets a row checked through setItemChecked show its checked
        // state.
        view.setBackgroundResource(R.drawable.phonebook_list_background_activated);
        ContactViewHolder holder = new ContactViewHolder();
        holder.nameText = (TextView) view.findViewById(R.id.tvName);
        holder.callFreeIcon = (ImageView) view.findViewById(R.id.callfree);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        // The holder travels with the view; bindView reads it back from the tag.
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        String name = cursor.getString(cursor.getColumnIndex("display_name"));
        String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        // Saved because the header check below moves the cursor away from this row.
        int position = cursor.getPosition();

        String letter = letter(cursor);
        // Row 0 has no previous row, so moveToPrevious fails and the header shows. Otherwise the
        // header shows only when the letter changes: Adam, Alice, Bob give A above Adam, nothing
        // above Alice and B above Bob. If the cursor is not ordered by name, a letter can get more
        // than one header.
        boolean firstOfLetter = !cursor.moveToPrevious() || !letter(cursor).equals(letter);
        // moveToPrevious moved back one row, or to before the first row when it failed. Moving
        // back here keeps CursorAdapter's position on this row.
        cursor.moveToPosition(position);
        TextView header = (TextView) view.findViewById(R.id.header);
        header.setText(letter);
        // GONE rather than INVISIBLE, so a row without a header leaves no space for one.
        header.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);

        holder.nameText.setText(name);
        // Both conditions must hold: free calls are enabled and CallLogStore knows this lookup key
        // as an app contact.
        if (SIPProvider.freeCallEnabled && CallLogStore.getInstance(context).isAppContact(lookupKey)) {
            holder.callFreeIcon.setImageResource(R.drawable.ic_phonebook_inaani);
        } else {
            // Setting the transparent image clears any icon a recycled row still shows.
            holder.callFreeIcon.setImageResource(R.drawable.ic_phonebook_transparent);
        }

        // containsKey rather than get decides whether to load, so a contact without a photo,
        // stored as null, is not looked up again. The cache holds one entry per lookup key bound
        // so far; nothing here removes entries.
        if (!bitmapCache.containsKey(lookupKey)) {
            bitmapCache.put(lookupKey, ContactUtils.getPhotoByLookupKey(context, lookupKey));
        }
        Bitmap bitmap = (Bitmap) bitmapCache.get(lookupKey);
        // While flinging, the placeholder is shown.
        if (fragment.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING && bitmap != null) {
            holder.contactImage.setImageBitmap(bitmap);
        } else {
            // Also covers contacts without a photo. Setting the placeholder explicitly replaces
            // any photo a recycled row still shows.
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        }

        // A new listener on every bind carries this row's values, so a recycled view does not keep
        // the previous contact's click.
        view.setOnClickListener(new ContactRowClickListener(this, name, id, position));
    }
}
