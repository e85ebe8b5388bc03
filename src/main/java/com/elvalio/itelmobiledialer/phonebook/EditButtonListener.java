/*
 * Click listener for the details screen: it builds the contact URI from the fragment's contactId
 * and starts ACTION_EDIT on it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the system editor for the contact shown.
 */
final class EditButtonListener implements View.OnClickListener {
    final ShowDetailsFragment fragment;

    EditButtonListener(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // contactId is read when the button is tapped, not when the listener is made, so the
        // editor opens for whichever contact the fragment holds at that moment.
        fragment.startActivity(new Intent(Intent.ACTION_EDIT,
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + fragment.contactId)));
    }
}
