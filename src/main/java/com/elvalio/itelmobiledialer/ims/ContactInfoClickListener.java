package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * The title bar opens the members dialog: the group's members, or the one peer.
 */
final class ContactInfoClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ContactInfoClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showParticipantsDialog(SendMessageActivity.isGroup ? activity.selectedNumbers
                : new String[] {SendMessageActivity.phoneNumber});
    }
}
