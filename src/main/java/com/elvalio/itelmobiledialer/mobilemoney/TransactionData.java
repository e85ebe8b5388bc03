package com.elvalio.itelmobiledialer.mobilemoney;

import java.util.HashMap;

/**
 * The transfer being prepared: extraOne is the recipient number, extraThree the notification
 * number.
 */
final class TransactionData {
    String countryCode = "";
    String accountType = "";
    String transactionType = "";
    String amount = "";
    String extraOne = "";
    String extraThree = "";

    // The form of the cost and transfer requests
    HashMap form() {
        HashMap form = new HashMap();
        form.put("country", countryCode);
        form.put("transactionType", transactionType);
        form.put("accountType", accountType);
        form.put("amount", amount);
        form.put("number", extraOne);
        form.put("notificationNumber", extraThree);
        return form;
    }
}
