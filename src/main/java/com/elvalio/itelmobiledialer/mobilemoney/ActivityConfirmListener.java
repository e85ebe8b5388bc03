package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * The OK button of the transfer result: a transfer that went through returns to the report page.
 */
final class ActivityConfirmListener implements DialogInterface.OnClickListener {
    final MoneyTransferActivity activity;
    final boolean success;

    ActivityConfirmListener(MoneyTransferActivity activity, boolean success) {
        this.activity = activity;
        this.success = success;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (success) {
            activity.showReportFragment();
        }
    }
}
