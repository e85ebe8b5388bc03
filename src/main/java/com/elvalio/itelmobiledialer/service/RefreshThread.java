/*
 * Thread that calls registerIfNetworkAvailable on the new thread.
 */
package com.elvalio.itelmobiledialer.service;

final class RefreshThread extends Thread {
    final DialerService service;

    RefreshThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.registerIfNetworkAvailable();
    }
}
