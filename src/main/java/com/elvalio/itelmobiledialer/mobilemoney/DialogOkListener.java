package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * The OK button of the confirmation page's alerts; the dialog closes by itself.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {
    DialogOkListener(MoneyTransferConfirmationFragment fragment, boolean flag) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
