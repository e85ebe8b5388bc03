/*
 * Closes the video call screen when its broadcast arrives, first showing the intent's
 * "video_crashed" extra as a long toast; a missing or empty extra closes the screen without any
 * message.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

// "kill_video_activity": shows the reason, if any, and closes the screen.
final class KillActivityReceiver extends BroadcastReceiver {
    final VideoCallFrameActivity activity;

    KillActivityReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("video_crashed");
        if (reason != null && reason.length() > 0) {
            Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }
}
