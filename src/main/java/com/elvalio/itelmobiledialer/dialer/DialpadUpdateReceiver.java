/*
 * Copies dial-pad update broadcasts into ITelMobileDialerGUI's views. Info and status texts also
 * go into that activity's static fields, so a recreated dial pad shows them again.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// "com.elvalio.dialer.dialpad_intent_filter" on the dial pad.
final class DialpadUpdateReceiver extends BroadcastReceiver {
    /**
     * Prefix shared by most extra keys; rate_duration is read without it.
     */
    static final String KEY = "com.elvalio.itelmobiledialer.message.";
    final ITelMobileDialerGUI activity;

    DialpadUpdateReceiver(ITelMobileDialerGUI activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each extra is checked independently, so one broadcast may update several views. If
        // update_info and reset_text arrive together, reset_text runs later and leaves the info
        // text empty.
        if (intent.hasExtra(KEY + "update_registration_image")) {
            activity.setRegistered(intent.getBooleanExtra(KEY + "update_registration_image", false));
        }
        if (intent.hasExtra(KEY + "update_info")) {
            ITelMobileDialerGUI.infoText = intent.getStringExtra(KEY + "update_info");
            activity.infoView.setText(ITelMobileDialerGUI.infoText);
        }
        if (intent.hasExtra(KEY + "reset_text")) {
            ITelMobileDialerGUI.infoText = "";
            activity.infoView.setText("");
        }
        if (intent.hasExtra(KEY + "update_display_status")) {
            ITelMobileDialerGUI.statusMessage = intent.getStringExtra(KEY + "update_display_status");
            activity.statusView.setText(ITelMobileDialerGUI.statusMessage);
        }
        if (intent.hasExtra(KEY + "update_number")) {
            // Number and balance are not kept in static fields, so a recreated dial pad does not
            // show them again.
            activity.numberView.setText(intent.getStringExtra(KEY + "update_number"));
        }
        if (intent.hasExtra(KEY + "update_balance")) {
            activity.balanceView.setText(intent.getStringExtra(KEY + "update_balance"));
        }
        if (intent.hasExtra("rate_duration")) {
            activity.rateView.setText(intent.getStringExtra("rate_duration"));
        }
    }
}
