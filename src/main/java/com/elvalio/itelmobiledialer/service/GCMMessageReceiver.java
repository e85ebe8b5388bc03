package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

// The push service's receiver: a push starts the service with "got_push", which registers again.
public final class GCMMessageReceiver extends BroadcastReceiver {
    static boolean startedByPush = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DialerService.class).putExtra("got_push", "1"));
    }

    // A push that finds the dialer unregistered brings it up for one call; endCall stops it again.
    static void processPush(Intent intent) {
        if (!SIPProvider.registered) {
            startedByPush = true;
        }
    }
}
