/*
 * Binder that only holds the service for the clients that bind to it.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Binder;

final class LocalBinder extends Binder {
    final DialerService service;

    LocalBinder(DialerService service) {
        this.service = service;
    }
}
