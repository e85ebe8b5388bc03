package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * One row per conversation matching the search, one page of 50 more than loaded so far; sets the
 * fragment's cursor and cursorCount before delivery.
 */
final class ImsHistoryLoader extends CursorLoader {
    final ImsHistoryFragment fragment;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    ImsHistoryLoader(ImsHistoryFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }


    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = CallLogStore.getInstance(getContext()).getHistory(fragment.searchQuery, fragment.cursorCount + 50);
        // reloads when a message is added or deleted
        cursor.setNotificationUri(getContext().getContentResolver(), CallLogStore.MESSAGES_URI);
        cursor.registerContentObserver(observer);
        return cursor;
    }

    @Override
    public final void deliverResult(Cursor cursor) {
        fragment.cursor = cursor;
        fragment.cursorCount = cursor == null ? 0 : cursor.getCount();
        super.deliverResult(cursor);
    }
}
