package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * The OK button of a message dialog; the dialog closes by itself.
 */
final class InputMessageListener implements DialogInterface.OnClickListener {
    InputMessageListener(TransferInputFragment owner) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
