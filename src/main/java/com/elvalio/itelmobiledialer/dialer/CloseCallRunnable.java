package com.elvalio.itelmobiledialer.dialer;

// Closes the call screen (posted by closeAfterDelay).
final class CloseCallRunnable implements Runnable {
    final CallFrameGUIActivity activity;

    CloseCallRunnable(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
