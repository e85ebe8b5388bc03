/*
 * Receiver that posts the service's registrationTask to its handler when connectivity changes.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver {
    final DialerService service;

    ConnectivityReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the receiver is registered, the sticky broadcast is replayed; it is skipped, so
        // only later changes post a registration.
        if (!isInitialStickyBroadcast()) {
            service.serviceHandler.post(service.registrationTask);
        }
    }
}
