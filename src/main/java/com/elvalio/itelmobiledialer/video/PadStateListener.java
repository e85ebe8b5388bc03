/*
 * Reacts to the dialpad drawer closing by resetting the handle image and clearing the keypad
 * button's pressed background, so the button matches the drawer however it was closed.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DialpadListener;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class PadStateListener implements DialpadListener {
    final VideoCallFrameActivity activity;

    PadStateListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDialpadClosed() {
        activity.dialpadHandle.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
        activity.keypadButton.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
    }
}
