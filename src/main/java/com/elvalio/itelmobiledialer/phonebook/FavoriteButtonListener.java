/*
 * Click listener whose static toggle reads a contact's starred state through ContactUtils and
 * writes the opposite value back with one provider update. onClick applies it to the fragment's
 * contact and then asks the fragment to redraw the star; FavouriteClickListener reuses the same
 * toggle for the activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/**
 * Flips the contact's favourite (starred) flag in the contacts provider and redraws the star.
 */
final class FavoriteButtonListener implements View.OnClickListener {
    final ShowDetailsFragment fragment;

    FavoriteButtonListener(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Example: a starred contact gets STARRED 0 and any other gets 1. The read and the write are
     * two separate provider calls.
     */
    static void toggle(Context context, String contactId) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, ContactUtils.isFavorite(context, contactId) ? 0 : 1);
        context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                ContactsContract.Contacts._ID + "=?", new String[] { contactId });
    }

    @Override
    public final void onClick(View v) {
        // The update runs before updateFavoriteIcon, so the icon is redrawn only after the
        // provider has been written.
        toggle(fragment.getActivity(), "" + fragment.contactId);
        fragment.updateFavoriteIcon();
    }
}
