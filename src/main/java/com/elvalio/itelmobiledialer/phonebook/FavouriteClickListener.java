package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/**
 * Flips the contact's favourite (starred) flag in the contacts provider and redraws the star.
 */
final class FavouriteClickListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    FavouriteClickListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Context context = activity;
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, ContactUtils.isFavourite(context, "" + activity.contactId) ? 0 : 1);
        context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                ContactsContract.Contacts._ID + "=?", new String[] { "" + activity.contactId });
        activity.updateFavouriteIcon();
    }
}
