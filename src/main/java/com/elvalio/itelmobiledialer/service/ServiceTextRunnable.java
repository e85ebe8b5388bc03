/*
 * Shows the text as a long Toast in the service's context when run; being a Runnable, it can be
 * posted to the service's Handler.
 */
package com.elvalio.itelmobiledialer.service;

import android.widget.Toast;

final class ServiceTextRunnable implements Runnable {
    final DialerService service;
    final String text;

    ServiceTextRunnable(DialerService service, String text) {
        this.service = service;
        this.text = text;
    }

    public void run() {
        Toast.makeText(service, text, Toast.LENGTH_LONG).show();
    }
}
