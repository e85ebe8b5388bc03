/*
 * Sends the message on any editor action, whatever the action id or key event. Returning true
 * marks the action as handled, so the editor's default handling does not run.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key sends the message.
 */
final class MessageEditorActionListener implements TextView.OnEditorActionListener {
    final SendMessageActivity activity;

    MessageEditorActionListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        activity.sendMessage();
        return true;
    }
}
