package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class GCMMessageReceiver {
    static boolean startedByPush = false;

    // A push that finds the dialer unregistered brings it up for one call; endCall stops it again.
    static void processPush(Intent intent) {
        if (!SIPProvider.registered) {
            startedByPush = true;
        }
    }
}
