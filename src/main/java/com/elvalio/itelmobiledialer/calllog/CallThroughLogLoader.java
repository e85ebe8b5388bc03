package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * Call-through calls (type 3), newest first, 50 rows per loaded page. The fragment gets the cursor and its row
 * count before the result is delivered.
 */
final class CallThroughLogLoader extends android.content.CursorLoader {
    final CallThroughLogFragment fragment;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    CallThroughLogLoader(CallThroughLogFragment fragment, Context context) {
        super(context, null, null, null, null, null);
        this.fragment = fragment;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = CallLogStore.getInstance(getContext()).getCallThroughLogs(50 * fragment.pageNumber);
        // reloads when the store's call log changes
        cursor.registerContentObserver(observer);
        return cursor;
    }

    @Override
    public final void deliverResult(Cursor cursor) {
        fragment.cursor = cursor;
        fragment.cursorCount = cursor.getCount();
        super.deliverResult(cursor);
    }
}
