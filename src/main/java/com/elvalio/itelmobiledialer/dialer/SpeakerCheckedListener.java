/*
 * Forwards a compound button's checked state to the call screen's setSpeaker, so that a checked
 * button means the speaker is on.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SpeakerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    SpeakerCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.setSpeaker(isChecked);
    }
}
