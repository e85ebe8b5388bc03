package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.os.AsyncTask;

// The cost of the saved transfer (amount_action). A lost session logs in again first and then has
// the input page ask once more (retry_amount_request_action).
final class SubmitRequestTask extends AsyncTask {
    SubmitRequestTask(TransferInputFragment fragment) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (!MoneyTransferActivity.session.isConnected()) {
            MoneyTransferActivity.session.connect();
            if (MoneyTransferActivity.session.isConnected()) {
                MoneyTransferActivity.transferManager.context.sendBroadcast(new Intent("retry_amount_request_action"));
            }
            return null;
        }
        return TransactionSender.send(MoneyTransferActivity.session.getRequest(), "cost", MoneyTransferActivity.transactionData.form());
    }
}
