/*
 * Loads the user's transfer report in the background and, back on the main thread, writes it into
 * the report fragment's TextView, one reply entry per line.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

import org.json.JSONArray;

import java.util.HashMap;

// The user's past transfers, one line each, for the report page
final class ReportLoadTask extends AsyncTask {
    final MoneyTransferReportFragment fragment;

    ReportLoadTask(MoneyTransferReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Without a session nothing is sent; the null result leaves the report text unchanged.
        if (!MoneyTransferActivity.session.isConnected()) {
            return null;
        }
        return TransactionSender.send(MoneyTransferActivity.session.getRequest(), "report", new HashMap());
    }

    @Override
    protected final void onPostExecute(Object reply) {
        if (reply != null) {
            // The report endpoint's reply must be a JSON array; any other reply type makes this
            // cast throw on the main thread.
            JSONArray transfers = (JSONArray) reply;
            StringBuilder text = new StringBuilder();
            for (int index = 0; index < transfers.length(); index++) {
                // Every entry is followed by a newline, including the last one. For example, two
                // entries a and b give "a\nb\n".
                text.append(transfers.optString(index)).append('\n');
            }
            fragment.reportText.setText(text);
        }
    }
}
