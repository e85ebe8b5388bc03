/*
 * Opens the system editor for a new contact, starting it from the contacts fragment. No result is
 * requested, so the fragment learns nothing of what the editor saved.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the system editor for a new contact.
 */
final class AddContactClickListener implements View.OnClickListener {
    final ContactsFragment fragment;

    AddContactClickListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
    }
}
