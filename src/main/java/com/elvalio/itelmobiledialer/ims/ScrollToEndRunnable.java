/*
 * Selects the adapter's last row so the list shows the newest message; with an empty adapter, the
 * index passed is -1.
 */
package com.elvalio.itelmobiledialer.ims;

final class ScrollToEndRunnable implements Runnable {
    final SendMessageActivity activity;

    ScrollToEndRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
    }
}
