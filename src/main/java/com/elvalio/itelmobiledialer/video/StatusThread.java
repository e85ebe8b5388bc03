/*
 * Polls the shared call state once a second on its own thread and, on READY, asks the activity to
 * reset its UI and then ends.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

/**
 * Checks the call state every second and closes the screen once the call is over.
 */
final class StatusThread extends Thread {
    final VideoCallFrameActivity activity;
    volatile boolean running = true;

    StatusThread(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            // running is checked again after the sleep, so a cancel that lands just after waking
            // still prevents the reset.
            if (running && SIPProvider.callState == CallState.READY) {
                activity.postUiReset();
                return;
            }
        }
    }

    final void cancel() {
        running = false;
        interrupt();
    }
}
