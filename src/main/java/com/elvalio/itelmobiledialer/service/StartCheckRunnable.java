package com.elvalio.itelmobiledialer.service;

final class StartCheckRunnable implements Runnable {
    final DialerService service;

    StartCheckRunnable(DialerService service) {
        this.service = service;
    }

    public void run() {
        // Retries registration after the current delay, doubling the delay each time.
        service.serviceHandler.postDelayed(service.registrationTask, service.retryDelay);
        service.retryDelay *= 2;
    }
}
