/*
 * Runnable that calls registerIfNetworkAvailable with no check.
 */
package com.elvalio.itelmobiledialer.service;

final class RegistrationRunnable implements Runnable {
    final DialerService service;

    RegistrationRunnable(DialerService service) {
        this.service = service;
    }

    public void run() {
        service.registerIfNetworkAvailable();
    }
}
