/*
 * Receiver for ringing screens: it closes the activity on call_finish, tells an outgoing caller
 * screen that video was accepted, and writes display_status text into the status view.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

// "com.elvalio.dialer.broadcastfromdialer" on the ringing screens.
final class CallerScreenReceiver extends BroadcastReceiver {
    final Activity activity;

    CallerScreenReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The extras are checked in order, so call_finish closes the screen whatever else the
        // intent carries; video_accept acts only on OutgoingVideoCallerAcitivity.
        if (intent.hasExtra("call_finish")) {
            activity.finish();
        } else if (intent.hasExtra("video_accept") && activity instanceof OutgoingVideoCallerAcitivity) {
            ((OutgoingVideoCallerAcitivity) activity).onVideoAccepted();
        } else if (intent.hasExtra("display_status")) {
            ((TextView) activity.findViewById(R.id.video_caller_status)).setText(intent.getStringExtra("display_status"));
        }
    }
}
