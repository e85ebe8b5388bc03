package com.elvalio.itelmobiledialer.ims;

/**
 * Nothing older was loaded: the list stays at its first row.
 */
final class ScrollToLastRunnable implements Runnable {
    final SendMessageActivity activity;

    ScrollToLastRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(0);
    }
}
