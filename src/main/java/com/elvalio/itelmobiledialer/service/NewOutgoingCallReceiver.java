/*
 * Together with OutgoingCallReceiver, this separates the app's own outgoing calls from calls the
 * user dials.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NewOutgoingCallReceiver extends BroadcastReceiver {
    final DialerService service;

    NewOutgoingCallReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A raised pendingCall is used up by exactly one outgoing call.
        if (DialerService.pendingCall) {
            DialerService.pendingCall = false;
        } else {
            // Any outgoing call without the flag counts as user-dialed: the next dial is direct
            // and any call-through ends.
            DialerService.directCall = true;
            DialerService.callThroughActive = false;
        }
    }
}
