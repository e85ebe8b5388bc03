/*
 * Runnable that shows a short connection-closed toast from its owner's context each time it is
 * run, and holds no other state.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class ConnectionClosedToastRunnable implements Runnable {
    final ToastOwner owner;

    ConnectionClosedToastRunnable(ToastOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.context, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
