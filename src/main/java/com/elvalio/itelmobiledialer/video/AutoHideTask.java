package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

// The first hide, 5 s after the screen opens.
final class AutoHideTask extends TimerTask {
    final VideoCallFrameActivity activity;

    AutoHideTask(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.handler.post(new HideControlsRunnable(activity));
    }
}
