/*
 * Both public constructors, one for each history adapter, take the adapter's fragment and pass it
 * to the private one, and the id argument is discarded. On a tap, a one-to-one row opens the chat
 * with its number. A group row looks up its name and members in CallLogStore at that moment, so
 * the chat opens with the group's current membership.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * Opens the row's conversation: the number, or the group with its name and members.
 */
final class HistoryItemClickListener implements View.OnClickListener {
    final ImsHistoryFragment fragment;
    final String groupId;
    final String number;

    HistoryItemClickListener(ImsHistoryAdapter adapter, long id, String groupId, String number) {
        this(adapter.fragment, groupId, number);
    }

    HistoryItemClickListener(HistoryCursorAdapter adapter, long id, String groupId, String number) {
        this(adapter.fragment, groupId, number);
    }

    private HistoryItemClickListener(ImsHistoryFragment fragment, String groupId, String number) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), SendMessageActivity.class);
        // A null groupId means a one-to-one conversation, so only "number" is sent.
        if (groupId == null) {
            intent.putExtra("number", number);
        } else {
            CallLogStore store = CallLogStore.getInstance(fragment.getActivity());
            intent.putExtra("groupid", groupId);
            intent.putExtra("groupname", store.getGroupName(groupId));
            // Members are read on each click rather than stored when the listener is created.
            intent.putExtra("selectednumbers", store.getGroupMembers(groupId));
        }
        fragment.startActivity(intent);
    }
}
