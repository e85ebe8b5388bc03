/*
 * Creates a group from the chat screen's selectedNumbers and groupName as they are when run
 * executes, not when the runnable was built.
 */
package com.elvalio.itelmobiledialer.ims;

final class CreateGroupRunnable implements Runnable {
    final SendMessageActivity activity;

    CreateGroupRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.createGroup(activity.selectedNumbers, activity.groupName);
    }
}
