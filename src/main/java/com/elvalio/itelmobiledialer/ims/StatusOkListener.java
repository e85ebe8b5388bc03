/*
 * On OK, copies the dialog's input into the fragment's statusText first, then calls postStatus.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

final class StatusOkListener implements DialogInterface.OnClickListener {
    final StatusChangeFragment fragment;
    final EditText input;

    StatusOkListener(StatusChangeFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.statusText.setText(input.getText());
        fragment.postStatus();
    }
}
