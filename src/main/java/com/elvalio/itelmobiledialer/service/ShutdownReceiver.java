/*
 * On any broadcast, posts the service's unpublishTask and then its stopTask to the service
 * handler, which runs them in that order.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShutdownReceiver extends BroadcastReceiver {
    final DialerService service;

    ShutdownReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.serviceHandler.post(service.unpublishTask);
        service.serviceHandler.post(service.stopTask);
    }
}
