package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the dialer's status updates; the details screen has no view that shows them.
 */
final class DialpadReceiver extends BroadcastReceiver {
    DialpadReceiver(ShowDetailsFragment fragment) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
    }
}
