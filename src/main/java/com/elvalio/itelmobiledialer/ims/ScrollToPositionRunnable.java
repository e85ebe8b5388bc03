package com.elvalio.itelmobiledialer.ims;

/**
 * After an older page loaded above, keeps the row that was first in view at the top.
 */
final class ScrollToPositionRunnable implements Runnable {
    final SendMessageActivity activity;

    ScrollToPositionRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.currentCount - 50 * (activity.currentPosition - 1));
    }
}
