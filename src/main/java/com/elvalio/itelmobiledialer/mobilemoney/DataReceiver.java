package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The money client's replies while the input page is shown: after login the country list is
 * requested; countries and services fill the spinners; a cost request the server asks to retry is
 * sent again.
 */
final class DataReceiver extends BroadcastReceiver {
    final TransferInputFragment fragment;

    DataReceiver(TransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("login_success_action")) {
            fragment.requestServiceList();
        } else if (action.equals("counrty_list_action")) {
            fragment.refreshCountries(0);
        } else if (action.equals("bank_list_action")) {
            fragment.refreshServiceTypes();
        } else {
            fragment.submitRequest();
        }
    }
}
