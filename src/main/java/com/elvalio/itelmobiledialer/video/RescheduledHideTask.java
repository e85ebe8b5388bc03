package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

// A later hide; skipped when a tap came within the last 5 s.
final class RescheduledHideTask extends TimerTask {
    final VideoCallFrameActivity activity;

    RescheduledHideTask(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (System.currentTimeMillis() - activity.lastTouchTime >= 5000) {
            activity.handler.post(new HideControlsRunnable(activity));
        }
    }
}
