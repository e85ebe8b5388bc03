/*
 * Carries a contact row's name, id and list position from bind time into the click. On a tap it
 * hands the details to the fragment's selection listener, selects page 1 and checks the row in the
 * contact list.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;

/**
 * Shows the tapped contact's details and, in the two-pane layout, checks its row.
 */
final class ContactRowClickListener implements View.OnClickListener {
    final ContactsAdapter adapter;
    final String name;
    final long id;
    final int position;

    ContactRowClickListener(ContactsAdapter adapter, String name, long id, int position) {
        this.adapter = adapter;
        this.name = name;
        this.id = id;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // showDetails receives these keys, "name" and "_id". The values are those captured when
        // the row was last bound.
        Bundle arguments = new Bundle();
        arguments.putString("name", name);
        arguments.putLong("_id", id);
        adapter.fragment.selectionListener.showDetails(arguments);
        adapter.fragment.clickListener.onPageSelected(1);
        adapter.fragment.contactList.setItemChecked(position, true);
    }
}
