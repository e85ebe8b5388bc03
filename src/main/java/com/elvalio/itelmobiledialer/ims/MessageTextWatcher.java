/*
 * Reacts only after each edit and reads the length of the whole input; the two earlier callbacks
 * do nothing. The send and sound buttons come from the activity's fields, while the file button is
 * looked up by id on every change.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * Empty input shows the file and sound buttons, typed text the send button.
 */
final class MessageTextWatcher implements TextWatcher {
    final SendMessageActivity activity;

    MessageTextWatcher(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable text) {
        // One length test drives three buttons; send always takes the opposite visibility, so it
        // never shows together with the file and sound buttons.
        int empty = text.length() == 0 ? View.VISIBLE : View.GONE;
        activity.sendButton.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
        activity.findViewById(R.id.button_filetransfer).setVisibility(empty);
        activity.soundButton.setVisibility(empty);
    }
}
