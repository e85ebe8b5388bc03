/*
 * Runnable that, when the buttons layout is visible, starts the slide-down animation on the
 * buttons and the slide-up animation on the duration bar.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.View;

// Slides the visible controls out; ButtonsAnimationListener hides them at the end.
final class HideControlsRunnable implements Runnable {
    final VideoCallFrameActivity activity;

    HideControlsRunnable(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Controls that are already hidden are left alone, so a second run does not animate them
        // again.
        if (activity.buttonsLayout.getVisibility() == View.VISIBLE) {
            activity.buttonsLayout.startAnimation(activity.buttonsSlideDown);
            activity.durationLayout.startAnimation(activity.durationSlideUp);
        }
    }
}
