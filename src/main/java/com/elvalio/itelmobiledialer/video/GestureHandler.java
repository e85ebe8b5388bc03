/*
 * Gesture listener for the video call screen: a single tap toggles the controls through the
 * activity, show-press and long press do nothing, and scrolls and flings are left unconsumed.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.GestureDetector;
import android.view.MotionEvent;

// A single tap on the screen shows the controls or keeps them up.
final class GestureHandler implements GestureDetector.OnGestureListener {
    final VideoCallFrameActivity activity;

    GestureHandler(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        activity.toggleControls();
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Returning true claims the start of the gesture, so the up event that completes a tap can
        // still be reported.
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        return false;
    }
}
