/*
 * Withdraws presence by having the SIP provider send a PUBLISH with Status closed; does nothing
 * when the service has no provider.
 */
package com.elvalio.itelmobiledialer.service;

final class UnpublishRunnable implements Runnable {
    final DialerService service;

    UnpublishRunnable(DialerService service) {
        this.service = service;
    }

    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.unpublish();
        }
    }
}
