/*
 * Receiver for the video call screen: call_finish releases the Wi-Fi lock and closes the screen,
 * and display_duration writes its text into the timer view.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// "com.elvalio.dialer.broadcastfromdialer" on the video call screen.
final class DialerEventReceiver extends BroadcastReceiver {
    final VideoCallFrameActivity activity;

    DialerEventReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("call_finish")) {
            // releaseWifiLock is called before finish, while the activity is still running.
            activity.releaseWifiLock();
            activity.finish();
        } else if (intent.hasExtra("display_duration")) {
            activity.timerTextView.setText(intent.getStringExtra("display_duration"));
        }
    }
}
