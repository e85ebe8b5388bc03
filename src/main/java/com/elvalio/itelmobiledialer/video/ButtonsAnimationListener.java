/*
 * Animation listener whose end callback sets the buttons and duration layouts INVISIBLE, so they
 * keep their space in the layout but stop showing; start and repeat are ignored.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.View;
import android.view.animation.Animation;

// End of the hide animations: the controls stay hidden.
final class ButtonsAnimationListener implements Animation.AnimationListener {
    final VideoCallFrameActivity activity;

    ButtonsAnimationListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.buttonsLayout.setVisibility(View.INVISIBLE);
        activity.durationLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
