/*
 * Each listener is bound to one member's number; a tap asks the owning fragment to send
 * "removegroupmember" with its groupId and that number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class RemoveClickListener implements View.OnClickListener {
    final GroupMembersAdapter adapter;
    final String number;

    RemoveClickListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        adapter.fragment.sendDialerIntentPair("removegroupmember", adapter.fragment.groupId, number);
    }
}
