/*
 * Hands the tapped emoticon button to the chat screen's togglePanel. The file-transfer button
 * makes the same call, and only the view passed in differs.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class EmoticonClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    EmoticonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.togglePanel(view);
    }
}
