/*
 * Drawer listener that, when the dialpad drawer opens, switches the handle to its open icon and
 * gives the keypad button its pressed background.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

// The dialpad opened: open handle icon, keypad button shown pressed.
final class DialpadOpenListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {
    final VideoCallFrameActivity activity;

    DialpadOpenListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened() {
        activity.dialpadHandle.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
        activity.keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
    }
}
