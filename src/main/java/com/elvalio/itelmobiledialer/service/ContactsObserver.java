package com.elvalio.itelmobiledialer.service;

import android.database.ContentObserver;
import android.os.Handler;

final class ContactsObserver extends ContentObserver {
    final DialerService service;

    ContactsObserver(DialerService service) {
        super(new Handler());
        this.service = service;
    }
}
