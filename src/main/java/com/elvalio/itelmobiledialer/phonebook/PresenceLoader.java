/*
 * Cursor loader that runs no provider query: the super call gets a null URI and loadInBackground
 * returns CallLogStore's presence cursor.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * The presence known for the app's users: _id, number, presencestate, presencenote.
 */
final class PresenceLoader extends CursorLoader {
    PresenceLoader(ContactsFragment fragment, Context context) {
        super(context, null, null, null, null, null);
    }

    @Override
    public final Cursor loadInBackground() {
        // The store is fetched from the loader's context on the background thread.
        return CallLogStore.getInstance(getContext()).getPresence();
    }
}
