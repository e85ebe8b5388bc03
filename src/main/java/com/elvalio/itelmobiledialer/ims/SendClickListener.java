/*
 * A send-button tap calls the activity's sendMessage, the same call the keyboard action makes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    SendClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.sendMessage();
    }
}
