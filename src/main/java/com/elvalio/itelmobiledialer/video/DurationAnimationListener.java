/*
 * Animation listener whose end callback restarts the activity's hide timer with its hide task, but
 * only for the buttonsSlideUp animation; any other animation that ends here changes nothing.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.animation.Animation;

// End of the show animations: the controls hide again after the timeout.
final class DurationAnimationListener implements Animation.AnimationListener {
    final VideoCallFrameActivity activity;

    DurationAnimationListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (animation == activity.buttonsSlideUp) {
            activity.restartHideTimer(activity.hideTimer, activity.hideTask);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
