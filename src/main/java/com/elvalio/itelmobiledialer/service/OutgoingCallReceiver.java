/*
 * Receiver that only raises DialerService.pendingCall, which NewOutgoingCallReceiver consumes.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class OutgoingCallReceiver extends BroadcastReceiver {
    final DialerService service;

    OutgoingCallReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The next NEW_OUTGOING_CALL is the app's own call-through dial.
        DialerService.pendingCall = true;
    }
}
