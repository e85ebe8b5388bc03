/*
 * Holds one member's number, captured when the row is built, and hands it to the members
 * fragment's addToContacts when the button is tapped.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class AddToContactClickListener implements View.OnClickListener {
    final GroupMembersAdapter adapter;
    final String number;

    AddToContactClickListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        adapter.fragment.addToContacts(number);
    }
}
