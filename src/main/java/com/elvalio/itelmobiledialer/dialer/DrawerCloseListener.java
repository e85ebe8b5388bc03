/*
 * Swaps the drawer handle to the closed DTMF pad icon when the sliding drawer closes;
 * DrawerOpenListener sets the matching open icon, so together they keep the handle in step.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class DrawerCloseListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {
    final CallFrameGUIActivity activity;

    DrawerCloseListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerClosed() {
        activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
    }
}
