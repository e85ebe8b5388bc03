/*
 * Passes each checked-state change of its button directly to CallFrameGUIActivity.setMute,
 * unchanged, with no state of its own.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class MuteCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    MuteCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.setMute(isChecked);
    }
}
