/*
 * Applies incoming call broadcasts to the call screen. A finish text is shown and the screen
 * closes after a delay. A duration tick updates the timer and switches to the active-call layout.
 * A plain status replaces the status line.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

// "com.elvalio.dialer.broadcastfromdialer" on the call screen.
final class CallBroadcastReceiver extends BroadcastReceiver {
    final CallFrameGUIActivity activity;

    CallBroadcastReceiver(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The extras are checked in this order and only the first match is handled, so a broadcast
        // carrying both call_finish and display_duration only closes the screen.
        if (intent.hasExtra("call_finish")) {
            activity.statusTextView.setText(intent.getStringExtra("call_finish"));
            activity.closeAfterDelay();
        } else if (intent.hasExtra("display_duration")) {
            // The duration ticks only while the call is up; every 5th tick rates the link.
            activity.timerTextView.setText(intent.getStringExtra("display_duration"));
            activity.switchToActiveCall();
            if (++activity.tickCount >= activity.tickLimit) {
                activity.tickCount = 0;
                activity.qualityBar.setVisibility(View.VISIBLE);
                activity.updateLinkQuality();
            }
        } else if (intent.hasExtra("display_status")) {
            activity.statusTextView.setText(intent.getStringExtra("display_status"));
        }
    }
}
