/*
 * Posts to each endpoint named in serviceList, one after another in array order on the background
 * thread, sending only the credentials as form data. The replies are dropped; only the state
 * TransactionSender stores and the broadcasts it sends remain.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

import java.util.HashMap;

// Asks each named list (endpoint) of the money server in turn
final class ServiceFetchTask extends AsyncTask {
    final String[] serviceList;

    ServiceFetchTask(MoneyTransferActivity activity, String[] serviceList) {
        this.serviceList = serviceList;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        for (int index = 0; index < serviceList.length; index++) {
            TransactionSender.send(MoneyTransferActivity.session.getRequest(), serviceList[index], new HashMap());
        }
        return null;
    }
}
