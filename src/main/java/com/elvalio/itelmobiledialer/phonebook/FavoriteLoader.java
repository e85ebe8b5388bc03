package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.provider.ContactsContract;

/**
 * Starred contacts, sorted by name; reloads when the contacts change.
 */
final class FavoriteLoader extends android.support.v4.content.g {
    FavoriteLoader(FavoriteFragment fragment, Context context) {
        super(context, ContactsContract.Contacts.CONTENT_URI, new String[] { "_id", "display_name", "lookup" },
                "starred=1", "display_name COLLATE LOCALIZED ASC");
    }
}
