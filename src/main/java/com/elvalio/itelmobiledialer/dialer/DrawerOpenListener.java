/*
 * Sets the drawer handle to the open DTMF pad icon once the sliding drawer has opened, the
 * counterpart of DrawerCloseListener's closed icon.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class DrawerOpenListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {
    final CallFrameGUIActivity activity;

    DrawerOpenListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened() {
        activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
    }
}
