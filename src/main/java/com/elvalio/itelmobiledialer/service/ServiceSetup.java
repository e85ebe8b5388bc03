/*
 * Holds the dialer service; init marks it running by setting RootActivity.serviceStopped to false.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

final class ServiceSetup {
    final DialerService service;

    ServiceSetup(DialerService service) {
        this.service = service;
    }

    void init() {
        RootActivity.serviceStopped = false;
    }
}
