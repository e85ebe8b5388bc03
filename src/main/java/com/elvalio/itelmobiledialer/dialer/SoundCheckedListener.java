/*
 * Forwards a compound button's checked state to the call screen's setSoundStopped, so that a
 * checked button means the sound is stopped.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    SoundCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.setSoundStopped(isChecked);
    }
}
