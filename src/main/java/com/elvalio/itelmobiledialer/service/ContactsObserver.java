/*
 * Content observer on contacts that asks the SIP provider to subscribe to contacts.
 */
package com.elvalio.itelmobiledialer.service;

import android.database.ContentObserver;
import android.os.Handler;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class ContactsObserver extends ContentObserver {
    final DialerService service;

    ContactsObserver(DialerService service) {
        // The Handler binds to the looper of the thread that constructs the observer, and onChange
        // is delivered there.
        super(new Handler());
        this.service = service;
    }

    // New contacts may be users whose presence to follow.
    @Override
    public void onChange(boolean selfChange) {
        // Nothing is sent unless a provider exists and SIPProvider reports it is registered.
        if (service.sipProvider != null && SIPProvider.registered) {
            service.sipProvider.subscribeContacts();
        }
    }
}
