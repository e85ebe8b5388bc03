/*
 * Hands the tapped file-transfer button to the chat screen's togglePanel. The emoticon button
 * makes the same call, and only the view passed in differs.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class FileTransferClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    FileTransferClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.togglePanel(view);
    }
}
