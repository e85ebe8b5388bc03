package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * The open conversation's newest 50 x currentPosition messages, oldest first, marked read; sets
 * the activity's currentCount before delivery.
 */
final class MessageCursorLoader extends CursorLoader implements android.support.v4.content.j {
    final SendMessageActivity activity;

    MessageCursorLoader(SendMessageActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final int j() {
        return getId();
    }

    @Override
    public final Cursor loadInBackground() {
        CallLogStore store = CallLogStore.getInstance(getContext());
        int limit = 50 * activity.currentPosition;
        if (!SendMessageActivity.isGroup) {
            store.markMessagesRead(SendMessageActivity.phoneNumber);
            return store.getMessages(SendMessageActivity.phoneNumber, limit);
        }
        // No id yet while the group is being created: no rows.
        String groupId = SendMessageActivity.groupId == null ? "" : SendMessageActivity.groupId;
        store.markGroupMessagesRead(groupId);
        return store.getGroupMessages(groupId, limit);
    }

    @Override
    public final void deliverResult(Cursor cursor) {
        activity.currentCount = cursor == null ? 0 : cursor.getCount();
        super.deliverResult(cursor);
    }
}
