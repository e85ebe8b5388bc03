/*
 * Turns splash broadcasts into actions on the root screen, choosing the action by which extra key
 * is present rather than by its value. The checks form an else-if chain, so an intent that carries
 * several keys triggers only the first match in this order: get_operator, network unavailable,
 * operator_name, show_tab_notification, exit.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

// "splash_intent" on the tab host.
final class SplashReceiver extends BroadcastReceiver {
    final RootActivity activity;

    SplashReceiver(RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("get_operator")) {
            activity.askOperatorCode();
        } else if (intent.hasExtra("newtork_unavialble")) {
            Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_LONG).show();
        } else if (intent.hasExtra("operator_name")) {
            // The extra's value becomes the window title. A null value is passed on as it is.
            activity.setTitle(intent.getStringExtra("operator_name"));
        } else if (intent.hasExtra("show_tab_notification")) {
            activity.markMessagesTab(true);
        } else if (intent.hasExtra("exit")) {
            // Closes the whole tab host screen.
            activity.finish();
        }
    }
}
