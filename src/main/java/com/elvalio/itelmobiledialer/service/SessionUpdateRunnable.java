/*
 * A Runnable built from the dialer service and a session id.
 */
package com.elvalio.itelmobiledialer.service;

final class SessionUpdateRunnable implements Runnable {
    SessionUpdateRunnable(DialerService service, String sid) {
    }

    public void run() {
    }
}
