/*
 * The copied text is the static SendMessageActivity.pendingText, not anything the popup holds, so
 * it must be set before the option is tapped. The clip's label is null.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Puts the chosen message's text on the clipboard.
 */
final class CopyOptionListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    CopyOptionListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        ((ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, SendMessageActivity.pendingText));
        // The popup closes only after the clipboard has been set.
        popup.dismiss();
    }
}
