/*
 * Shows a short connection-closed toast using the activity of the holder's fragment; as a Runnable
 * it must run on a thread with a looper, such as the main thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class ConnectionClosedNotifier implements Runnable {
    final FragmentHolder owner;

    ConnectionClosedNotifier(FragmentHolder o) {
        owner = o;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.fragment.getActivity(),
                R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
