/*
 * Posted to the activity's handler by the fetch task when connecting fails, so the
 * connection-closed message is shown off the background thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class ConnectionClosedAlertRunnable implements Runnable {
    final FetchMoneyTransferDataTask task;

    ConnectionClosedAlertRunnable(FetchMoneyTransferDataTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        MoneyTransferActivity.showMessage(task.activity, task.activity.getString(R.string.connection_closed_alert));
    }
}
