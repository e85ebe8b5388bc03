/*
 * Passes each signup broadcast's "requesttype" extra to the activity's onSignupEvent. A broadcast
 * without that extra passes null, which onSignupEvent ignores.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// "com.elvalio.itelmobiledialer.signupintent" on the signup screens.
final class SignupReceiver extends BroadcastReceiver {
    final SignupActivity activity;

    SignupReceiver(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.onSignupEvent(intent.getStringExtra("requesttype"));
    }
}
