package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.content.CursorLoader;
import android.provider.ContactsContract;

/**
 * Starred contacts, sorted by name; reloads when the contacts change.
 */
final class FavoriteLoader extends CursorLoader {
    FavoriteLoader(FavoriteFragment fragment, Context context) {
        super(context, ContactsContract.Contacts.CONTENT_URI, new String[] { "_id", "display_name", "lookup" },
                "starred=1", null, "display_name COLLATE LOCALIZED ASC");
    }
}
