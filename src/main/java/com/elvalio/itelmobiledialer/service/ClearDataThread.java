/*
 * Thread that closes the service's SIP provider, if one exists, on the new thread.
 */
package com.elvalio.itelmobiledialer.service;

final class ClearDataThread extends Thread {
    final DialerService service;

    ClearDataThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.close();
        }
    }
}
