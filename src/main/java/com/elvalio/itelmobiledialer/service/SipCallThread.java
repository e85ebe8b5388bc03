/*
 * Places a call to the number on its own thread instead of the caller's, and does nothing while
 * the service has no SIP provider.
 */
package com.elvalio.itelmobiledialer.service;

final class SipCallThread extends Thread {
    final DialerService service;
    final String number;

    SipCallThread(DialerService service, String number) {
        this.service = service;
        this.number = number;
    }

    @Override
    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.call(number);
        }
    }
}
