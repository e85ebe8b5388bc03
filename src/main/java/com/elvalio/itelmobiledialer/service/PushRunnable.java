/*
 * Runnable that registers only while SIPProvider reports no registration, so it never starts a
 * second registration over a live one.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class PushRunnable implements Runnable {
    final DialerService service;

    PushRunnable(DialerService service) {
        this.service = service;
    }

    public void run() {
        if (!SIPProvider.registered) {
            service.registerIfNetworkAvailable();
        }
    }
}
