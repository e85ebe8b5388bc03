package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;

/**
 * The request FetchMoneyTransferDataTask sends once logged in (its endpoint under the money URL and
 * its form parameters), and the progress dialog of that task.
 */
final class TransferState {
    static ProgressDialog progressDialog;
    static String endpoint;
    static HashMap parameters;

    static TransferState from(Context context) {
        return new TransferState();
    }

    // Back to the first request of a session: the country list.
    void reset() {
        endpoint = "countries";
        parameters = new HashMap();
    }
}
