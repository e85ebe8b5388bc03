/*
 * Background task that first makes sure the shared session is connected and then sends the
 * session's request with the endpoint and parameters held in TransferState. onPreExecute replaces
 * any progress dialog still showing with a new cancelable one. If connecting fails, the dialog is
 * dismissed and a connection-closed alert is posted to the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class FetchMoneyTransferDataTask extends AsyncTask {
    FetchMoneyTransferDataTask(MoneyTransferActivity activity) {
        super();
        this.activity = activity;
    }

    final MoneyTransferActivity activity;

    @Override
    protected final Object doInBackground(Object... params) {
        if (!MoneyTransferActivity.session.isConnected()) {
            // A connect attempt happens only when needed, and the check below decides between
            // sending and reporting failure.
            MoneyTransferActivity.session.connect();
        }
        if (MoneyTransferActivity.session.isConnected()) {
            TransactionSender.send(MoneyTransferActivity.session.getRequest(), TransferState.endpoint, TransferState.parameters);
        } else {
            TransferState.progressDialog.dismiss();
            activity.handler.post(new ConnectionClosedAlertRunnable(this));
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Dismissing a dialog left by an earlier run stops two progress dialogs from stacking.
        if (TransferState.progressDialog != null && TransferState.progressDialog.isShowing()) {
            TransferState.progressDialog.dismiss();
        }
        TransferState.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        TransferState.progressDialog.setCancelable(true);
    }
}
