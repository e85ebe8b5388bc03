package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Leaves the long press unhandled, so it reaches the list's context menu with the row's id.
 */
final class CallThroughItemLongClickListener implements View.OnLongClickListener {
    CallThroughItemLongClickListener(CallThroughLogAdapter adapter) {
    }

    @Override
    public final boolean onLongClick(View v) {
        return false;
    }
}
