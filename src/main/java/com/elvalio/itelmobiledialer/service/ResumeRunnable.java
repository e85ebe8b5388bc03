/*
 * Runnable posted when the screen turns on; like PushRunnable, it registers only while SIPProvider
 * reports no registration.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class ResumeRunnable implements Runnable {
    final DialerService service;

    ResumeRunnable(DialerService service) {
        this.service = service;
    }

    public void run() {
        if (!SIPProvider.registered) {
            service.registerIfNetworkAvailable();
        }
    }
}
