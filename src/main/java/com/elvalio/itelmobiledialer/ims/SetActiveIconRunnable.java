/*
 * Holds a drawable id fixed at construction and, when run, sets it as the registration_status
 * view's background. Because it is a Runnable, a caller can post it so it runs later, for example
 * on the UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * Shows the registration state: R.drawable.active or inactive.
 */
final class SetActiveIconRunnable implements Runnable {
    final SendMessageActivity activity;
    final int drawableId;

    SetActiveIconRunnable(SendMessageActivity activity, int drawableId) {
        this.activity = activity;
        this.drawableId = drawableId;
    }

    @Override
    public final void run() {
        activity.findViewById(R.id.registration_status).setBackgroundResource(drawableId);
    }
}
