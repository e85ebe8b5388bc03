package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

import java.util.HashMap;

// The country list again, after a new login (counrty_list_action)
final class ServiceListLoadTask extends AsyncTask {
    ServiceListLoadTask(TransferInputFragment fragment) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return TransactionSender.send(MoneyTransferActivity.session.getRequest(), "countries", new HashMap());
    }
}
