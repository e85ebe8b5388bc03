/*
 * When run, asks the held service to send its reset text.
 */
package com.elvalio.itelmobiledialer.service;

final class StartupRunnable implements Runnable {
    final DialerService service;

    StartupRunnable(DialerService service) {
        this.service = service;
    }

    public void run() {
        service.sendResetText();
    }
}
