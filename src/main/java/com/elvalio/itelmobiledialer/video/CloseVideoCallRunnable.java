package com.elvalio.itelmobiledialer.video;

// The UI reset after the call is rejected: the screen closes.
final class CloseVideoCallRunnable implements Runnable {
    final VideoCallFrameActivity activity;

    CloseVideoCallRunnable(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
