/*
 * Removes any queued registrationTask from the service handler, so no scheduled retry runs, and
 * sets retryDelay back to 2000 ms.
 */
package com.elvalio.itelmobiledialer.service;

final class StopCheckRunnable implements Runnable {
    final DialerService service;

    StopCheckRunnable(DialerService service) {
        this.service = service;
    }

    public void run() {
        service.serviceHandler.removeCallbacks(service.registrationTask);
        service.retryDelay = 2000L;
    }
}
