/*
 * Opens the system contact list to pick the number that gets the notification. The fragment
 * receives the result, and request code 12323 keeps it apart from the recipient picker's 12321.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Picks a contact; TransferInputFragment.onActivityResult takes its number (request 12323).
 */
final class NotificationPickerListener implements View.OnClickListener {
    final TransferInputFragment fragment;

    NotificationPickerListener(TransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 12323);
    }
}
