package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * The open conversation's newest 50 x currentPosition messages, oldest first, marked read; sets
 * the activity's currentCount before delivery.
 */
final class MessageCursorLoader extends CursorLoader {
    final SendMessageActivity activity;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    MessageCursorLoader(SendMessageActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }


    @Override
    public final Cursor loadInBackground() {
        CallLogStore store = CallLogStore.getInstance(getContext());
        int limit = 50 * activity.currentPosition;
        Cursor cursor;
        if (!SendMessageActivity.isGroup) {
            store.markMessagesRead(SendMessageActivity.phoneNumber);
            cursor = store.getMessages(SendMessageActivity.phoneNumber, limit);
        } else {
            // No id yet while the group is being created: no rows.
            String groupId = SendMessageActivity.groupId == null ? "" : SendMessageActivity.groupId;
            store.markGroupMessagesRead(groupId);
            cursor = store.getGroupMessages(groupId, limit);
        }
        // reloads when a message is added or deleted
        cursor.setNotificationUri(getContext().getContentResolver(), CallLogStore.MESSAGES_URI);
        cursor.registerContentObserver(observer);
        return cursor;
    }

    @Override
    public final void deliverResult(Cursor cursor) {
        activity.currentCount = cursor == null ? 0 : cursor.getCount();
        super.deliverResult(cursor);
    }
}
