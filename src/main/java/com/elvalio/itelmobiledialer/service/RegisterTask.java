/*
 * Registers the service with the SIP provider while holding the shared registration lock. It
 * creates the provider on first use and reuses it afterwards.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class RegisterTask implements Runnable {
    final DialerService service;

    RegisterTask(DialerService service) {
        this.service = service;
    }

    public void run() {
        // The lock keeps any code that shares registrationLock from running at the same time as a
        // registration attempt.
        synchronized (DialerService.registrationLock) {
            try {
                if (service.sipProvider == null) {
                    service.sipProvider = new SIPProvider(service);
                }
                DialerService.serviceActive = true;
                // The time is stamped before register() is called, so it records attempts, failed
                // ones included.
                service.lastAttempt = System.currentTimeMillis();
                service.sendDisplayStatus(service.getStatusText(1));
                service.sipProvider.register();
            } catch (Exception e) {
                Log.e("DialerService", "register", e);
            }
        }
    }
}
