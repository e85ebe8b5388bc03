/*
 * Finishes the money screen when a broadcast carries the string extra "exit" with the value
 * "exit"; the activity ignores any other broadcast.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the screen when the dialer service exits.
 */
final class SplashReceiver extends BroadcastReceiver {
    final MoneyTransferActivity activity;

    SplashReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Calling equals on the literal means a missing extra (null) simply fails the test instead
        // of throwing.
        if ("exit".equals(intent.getStringExtra("exit"))) {
            activity.finish();
        }
    }
}
