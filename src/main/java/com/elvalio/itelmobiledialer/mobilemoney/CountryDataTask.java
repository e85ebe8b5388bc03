/*
 * Fetches, off the main thread, the service data of the country selected in the input fragment by
 * posting its code to the services endpoint. TransactionSender stores the reply in the manager.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

import java.util.HashMap;

// The transaction and account types of the chosen country (bank_list_action)
final class CountryDataTask extends AsyncTask {
    final TransferInputFragment fragment;

    CountryDataTask(TransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        HashMap parameters = new HashMap();
        // The code is an int, so it is joined with "" to give the String value that
        // TransactionSender's URL encoding casts to.
        parameters.put("country", "" + fragment.selectedCountryCode);
        return TransactionSender.send(MoneyTransferActivity.session.getRequest(), "services", parameters);
    }
}
