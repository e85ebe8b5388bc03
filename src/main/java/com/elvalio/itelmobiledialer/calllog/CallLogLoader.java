package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * All calls, newest first, 50 rows per loaded page. The fragment gets the cursor and its row
 * count before the result is delivered.
 */
final class CallLogLoader extends android.content.CursorLoader {
    final CallLogFragment fragment;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    CallLogLoader(CallLogFragment fragment, Context context) {
        super(context, null, null, null, null, null);
        this.fragment = fragment;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = CallLogStore.getInstance(getContext()).getCallLogs(50 * fragment.loaderGeneration);
        // reloads when the store's call log changes
        cursor.registerContentObserver(observer);
        return cursor;
    }

    @Override
    public final void deliverResult(Cursor cursor) {
        fragment.cursor = cursor;
        fragment.pendingCount = cursor.getCount();
        super.deliverResult(cursor);
    }
}
