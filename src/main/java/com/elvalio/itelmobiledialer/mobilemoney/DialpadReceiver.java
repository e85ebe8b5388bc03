/*
 * Reads up to two optional extras from a broadcast and hands each one that is present to the
 * activity: the text goes to setInfoText and the flag to setRegistrationStatus.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the dialer's info text and registration state sent by DialerService.
 */
final class DialpadReceiver extends BroadcastReceiver {
    final MoneyTransferActivity activity;

    DialpadReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("com.elvalio.itelmobiledialer.message.update_info")) {
            activity.setInfoText(intent.getStringExtra("com.elvalio.itelmobiledialer.message.update_info"));
        }
        // This is checked separately from the info extra, so one broadcast can update both, either
        // one or neither.
        if (intent.hasExtra("com.elvalio.itelmobiledialer.message.update_registration_image")) {
            // hasExtra was checked first, so the false default applies only when the extra is
            // there but is not a boolean.
            activity.setRegistrationStatus(intent.getBooleanExtra("com.elvalio.itelmobiledialer.message.update_registration_image", false));
        }
    }
}
