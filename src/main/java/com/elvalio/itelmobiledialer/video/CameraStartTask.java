package com.elvalio.itelmobiledialer.video;

// The UI reset after the call is rejected: the screen closes.
final class CameraStartTask implements Runnable {
    final VideoCallFrameActivity activity;

    CameraStartTask(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
