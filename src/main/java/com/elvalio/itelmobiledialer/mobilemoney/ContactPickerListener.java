/*
 * Opens the system contact list for picking a contact. The call goes through the fragment's
 * startActivityForResult, so the result comes back to that fragment. Request code 12321 tells this
 * pick apart from the notification picker's 12323.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Picks a contact; TransferInputFragment.onActivityResult takes its number (request 12321).
 */
final class ContactPickerListener implements View.OnClickListener {
    final TransferInputFragment fragment;

    ContactPickerListener(TransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 12321);
    }
}
