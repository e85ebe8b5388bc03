/*
 * Builds an "SMS" request with the text as body and sends it to the SMS server address, with a new
 * listener holding the caller's Context; the answer is turned into a toast and, on 200, a balance.
 */
package com.elvalio.itelmobiledialer.sms;

import android.content.Context;

import com.elvalio.itelmobiledialer.signalling.ResponseListener;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

// Sends an SMS through the switch's SMS port; the outcome is shown as a toast and the new balance.
public final class SmsSender implements ResponseListener {
    final Context context;

    SmsSender(Context context) {
        this.context = context;
    }

    public static void send(Context context, String to, String text) {
        SIPProvider provider = SIPProvider.getInstance();
        provider.send(provider.newRequest("SMS", to).body(text), provider.smsServerAddress, new SmsSender(context));
    }

    public void onResponse(SipMessage request, SipMessage response) {
        SIPProvider provider = SIPProvider.getInstance();
        // A null response means no answer came, so the no_answer string is toasted instead of a
        // reason.
        provider.toast(response == null ? context.getString(R.string.no_answer) : response.reason());
        // The balance is updated only on 200; any other code leaves it unchanged.
        if (response != null && response.code() == 200) {
            provider.showBalance(response.value("BALANCE"));
        }
    }
}
