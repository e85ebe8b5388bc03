/*
 * Handler whose posted tasks run on the thread of the given Looper.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Handler;
import android.os.Looper;

final class ServiceHandler extends Handler {
    ServiceHandler(Looper looper) {
        super(looper);
    }
}
