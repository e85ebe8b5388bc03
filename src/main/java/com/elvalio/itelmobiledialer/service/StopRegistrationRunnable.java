/*
 * When run, passes its service to the static DialerService.pauseRegistration; it keeps no other
 * state.
 */
package com.elvalio.itelmobiledialer.service;

final class StopRegistrationRunnable implements Runnable {
    final DialerService service;

    StopRegistrationRunnable(DialerService service) {
        this.service = service;
    }

    public void run() {
        DialerService.pauseRegistration(service);
    }
}
