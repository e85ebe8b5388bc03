/*
 * Holds the views of one group-member row: name, presence, status and avatar, plus per-member
 * buttons for call, video call, add to contacts and remove.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

final class GroupMemberViewHolder {
    TextView name;
    ImageView state;
    TextView status;
    ImageView avatar;
    ImageButton callButton;
    ImageButton videoCallButton;
    ImageButton addToContactButton;
    ImageButton removeButton;
}
