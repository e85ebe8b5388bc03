/*
 * Posts the confirmed TransactionData form to the transfer endpoint in the background. The result
 * reaches the screen only through TransactionSender's money_transfer_action broadcast.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

// The transfer of the confirmed data (money_transfer_action)
final class SubmitMoneyTransferTask extends AsyncTask {
    SubmitMoneyTransferTask(MoneyTransferConfirmationFragment fragment) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return TransactionSender.send(MoneyTransferActivity.session.getRequest(), "transfer", MoneyTransferActivity.transactionData.form());
    }
}
