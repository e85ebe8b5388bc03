/*
 * Asks the SIP provider to stop registering, which sends REGISTER with Expires 0 only while
 * registered; does nothing without a provider.
 */
package com.elvalio.itelmobiledialer.service;

final class StopRunnable implements Runnable {
    final DialerService service;

    StopRunnable(DialerService service) {
        this.service = service;
    }

    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.stopRegistration();
        }
    }
}
