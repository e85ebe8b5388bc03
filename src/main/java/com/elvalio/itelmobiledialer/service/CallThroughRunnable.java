/*
 * Runnable that starts the given intent's activity from the service context, so the launch can be
 * posted and run later.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

final class CallThroughRunnable implements Runnable {
    final DialerService service;
    final Intent intent;

    CallThroughRunnable(DialerService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    public void run() {
        service.startActivity(intent);
    }
}
