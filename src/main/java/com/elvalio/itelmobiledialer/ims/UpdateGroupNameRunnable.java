/*
 * Keeps the text given at construction and, when run, sets it on the activity's info view, looking
 * the view up each time. Because it is a Runnable, it can be posted to run on the view's thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * Shows the dialer's status text in the info line.
 */
final class UpdateGroupNameRunnable implements Runnable {
    final SendMessageActivity activity;
    final String text;

    UpdateGroupNameRunnable(SendMessageActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        ((TextView) activity.findViewById(R.id.info)).setText(text);
    }
}
