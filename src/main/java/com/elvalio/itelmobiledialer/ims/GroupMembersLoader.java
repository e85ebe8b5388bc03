/*
 * Copies the fragment's numbers list into an array on every load, so changes to that list appear
 * the next time the loader runs. It sets no notification URI and registers no observer, so it
 * reloads only when it is restarted or forced.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * One row per member of the fragment, with name and presence.
 */
final class GroupMembersLoader extends CursorLoader {
    final GroupMembersFragment fragment;

    GroupMembersLoader(GroupMembersFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }


    @Override
    public final Cursor loadInBackground() {
        // An empty numbers list passes a zero-length array to getPresence.
        return CallLogStore.getInstance(getContext())
                .getPresence((String[]) fragment.numbers.toArray(new String[fragment.numbers.size()]));
    }
}
