package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * The service's "messageintent" news for the open chat: "exit" closes it; a new group id ends the
 * wait of a group being created; member, name, left and joined events of this group update the
 * screen. Every other event, and these, reload the messages.
 */
final class MessageReceiver extends BroadcastReceiver {
    final SendMessageActivity activity;

    MessageReceiver(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("exit")) {
            activity.finish();
            return;
        }
        String created = intent.getStringExtra("com.elvalio.itelmobiledialer.message.group_created");
        if (created != null && SendMessageActivity.isGroup && SendMessageActivity.groupId == null) {
            SendMessageActivity.groupId = created;
            activity.messageInput.setEnabled(true);
            activity.messageInput.setHint(null);
        }
        String[] keys = {"update_group_info", "update_group_members", "update_group_name", "group_left", "group_joined"};
        for (int i = 0; i < keys.length; i++) {
            String id = intent.getStringExtra(keys[i]);
            if (id == null || !id.equals(SendMessageActivity.groupId)) {
                continue;
            }
            if (i < 2) {
                activity.selectedNumbers = activity.contactManager.getGroupMembers(id);
                activity.refreshParticipants();
            } else if (i == 2) {
                activity.groupName = activity.contactManager.getGroupName(id);
                activity.nameText.setText(activity.groupName);
            } else if (i == 3) {
                activity.menuButton.setVisibility(View.GONE);
                activity.findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
            } else {
                activity.showSendingLayout();
            }
        }
        activity.loadRequested = true;
        activity.getLoaderManager().restartLoader(0, null, activity);
    }
}
