package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Asks the service to leave the group; "group_left" then hides the input.
 */
final class LeaveChatClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    LeaveChatClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.optionsLayout.setVisibility(View.GONE);
        activity.sendToDialerGui("leavegroup", SendMessageActivity.groupId);
    }
}
