package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;

/**
 * The money client's shared state: the screen it works for, the service data of the chosen country
 * and the cost of the transfer being confirmed.
 */
final class MoneyTransferManager {
    private static MoneyTransferManager instance;
    Context context;
    ServiceData serviceData = new ServiceData();
    String totalCost = "";
    String smsCost = "";
    String confirmationMessage = "";

    static MoneyTransferManager getInstance(Context context) {
        if (instance == null) {
            instance = new MoneyTransferManager();
            instance.context = context;
        }
        return instance;
    }

    void release() {
        instance = null;
    }
}
