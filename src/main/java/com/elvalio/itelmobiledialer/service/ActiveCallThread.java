/*
 * Thread that fetches the service's status text for code 8 and hands it to postOnService.
 */
package com.elvalio.itelmobiledialer.service;

final class ActiveCallThread extends Thread {
    final DialerService service;

    ActiveCallThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.postOnService(service.getStatusText(8));
    }
}
