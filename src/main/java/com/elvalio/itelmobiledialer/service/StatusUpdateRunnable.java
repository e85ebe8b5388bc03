/*
 * Publishes the text as the presence note through the service's SIP provider, which adds the saved
 * presence status; does nothing without a provider.
 */
package com.elvalio.itelmobiledialer.service;

final class StatusUpdateRunnable implements Runnable {
    final DialerService service;
    final String text;

    StatusUpdateRunnable(DialerService service, String text) {
        this.service = service;
        this.text = text;
    }

    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.publish(text);
        }
    }
}
