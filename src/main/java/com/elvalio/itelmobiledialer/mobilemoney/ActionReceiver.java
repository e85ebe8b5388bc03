package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The money client's replies while the activity is in front: login done, cost known (shows the
 * confirmation page), transfer result (extras "message" and "success").
 */
final class ActionReceiver extends BroadcastReceiver {
    final MoneyTransferActivity activity;

    ActionReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("login_success_action")) {
            TransferState.progressDialog.dismiss();
        } else if (action.equals("amount_action")) {
            activity.showConfirmFragment();
        } else if (action.equals("money_transfer_action") && MoneyTransferActivity.transactionProcessing) {
            MoneyTransferActivity.transactionProcessing = false;
            MoneyTransferConfirmationFragment.progressDialog.dismiss();
            activity.showConfirmDialog(intent.getStringExtra("message"), intent.getBooleanExtra("success", false));
        }
    }
}
