/*
 * Forwards each checked-state change of the button it is attached to straight to
 * CallFrameGUIActivity.setBluetoothAudio, passing the new state as is.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class BluetoothCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    BluetoothCheckedListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.setBluetoothAudio(isChecked);
    }
}
