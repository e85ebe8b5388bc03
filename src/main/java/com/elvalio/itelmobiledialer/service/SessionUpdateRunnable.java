package com.elvalio.itelmobiledialer.service;

final class SessionUpdateRunnable implements Runnable {
    final DialerService service;
    final String sid;

    SessionUpdateRunnable(DialerService service, String sid) {
        this.service = service;
        this.sid = sid;
    }

    public void run() {
    }
}
