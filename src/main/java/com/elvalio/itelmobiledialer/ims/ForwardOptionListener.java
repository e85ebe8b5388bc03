package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Keeps the chosen message's text; the popup's dismissal then opens the contact picker.
 */
final class ForwardOptionListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    ForwardOptionListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.composeText = SendMessageActivity.pendingText;
        SendMessageActivity.pendingContactPick = true;
        popup.dismiss();
    }
}
