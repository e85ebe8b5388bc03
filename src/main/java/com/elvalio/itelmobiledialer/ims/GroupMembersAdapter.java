/*
 * Binds each row of a group-member cursor to a list row that shows a name or number, a presence
 * icon, a status note with emoticons, an avatar, and call, video, add-contact and remove buttons.
 * newView inflates the row and stores its subviews in a GroupMemberViewHolder kept as the view
 * tag, and bindView reads that holder back for every row, including recycled ones. While binding
 * it reads three things from GroupMembersFragment: its imageLoader, its canManageMembers flag and
 * its static reloadNumbers set. The fragment must therefore create imageLoader before the list
 * binds.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.EmoticonList;

final class GroupMembersAdapter extends CursorAdapter {
    /**
     * Supplies the activity used for inflation, the image loader and the permission flag, and is
     * passed on indirectly to every row's click listeners through this adapter.
     */
    final GroupMembersFragment fragment;

    public GroupMembersAdapter(GroupMembersFragment fragment) {
        // Starts with no cursor and with auto-requery off, so the list stays empty until the
        // fragment's onLoadFinished swaps in the loader's cursor.
        super(fragment.getActivity(), null, false);
        this.fragment = fragment;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The tag is the holder set in newView, so every view passed here must have been created
        // by this adapter.
        GroupMemberViewHolder holder = (GroupMemberViewHolder) view.getTag();
        // The cursor must contain the columns number, name, presencestate and presencenote,
        // because getColumnIndex returns -1 for a missing column.
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
        String statusText = cursor.getString(cursor.getColumnIndex("presencenote"));

        // A name is shown only when it is non-null, non-empty and differs from the number. For
        // name "5550100" and number "5550100" the row shows the number and offers the
        // add-to-contact button instead.
        if (name != null && !name.equals("") && !name.equals(number)) {
            holder.name.setText(name);
            holder.addToContactButton.setVisibility(View.GONE);
        } else {
            holder.name.setText(number);
            holder.addToContactButton.setVisibility(View.VISIBLE);
        }

        holder.status.setText(EmoticonList.format(context, statusText));

        // Presence codes map as 1 to online, 3 to away and 2 to busy; any other value shows the
        // offline icon.
        if (presenceState == 1) {
            holder.state.setImageResource(android.R.drawable.presence_online);
        } else if (presenceState == 3) {
            holder.state.setImageResource(android.R.drawable.presence_away);
        } else if (presenceState == 2) {
            holder.state.setImageResource(android.R.drawable.presence_busy);
        } else {
            holder.state.setImageResource(android.R.drawable.presence_offline);
        }

        // A number marked through markForReload is loaded with the third argument true once and is
        // then removed, so later binds of the same number use the normal load.
        if (GroupMembersFragment.reloadNumbers.contains(number)) {
            fragment.imageLoader.loadImage(number, holder.avatar, true);
            GroupMembersFragment.reloadNumbers.remove(number);
        } else {
            fragment.imageLoader.loadImage(number, holder.avatar, false);
        }

        // The video button appears only when the device supports video and the SIP features enable
        // it.
        if (com.elvalio.itelmobiledialer.video.VideoCallSupport.isSupported() && SIPProvider.getFeatures().VIDEO) {
            holder.videoCallButton
                    .setVisibility(View.VISIBLE);
        } else {
            holder.videoCallButton
                    .setVisibility(View.GONE);
        }

        // A group with a single member never shows a remove button.
        if (cursor.getCount() == 1) {
            holder.removeButton.setVisibility(View.GONE);
        } else {
            holder.removeButton.setVisibility(View.VISIBLE);
        }

        // Listeners are recreated on every bind because a recycled view would otherwise keep the
        // number of the row it showed before.
        holder.callButton.setOnClickListener(new CallClickListener(this,
                number));
        holder.videoCallButton.setOnClickListener(new VideoCallClickListener(this,
                number));
        holder.addToContactButton
                .setOnClickListener(new AddToContactClickListener(this,
                        number));

        // This runs after the member-count check and can only hide the button, so remove is
        // visible only when there are at least two members and the user may manage them.
        if (!fragment.canManageMembers) {
            holder.removeButton.setVisibility(View.GONE);
        }

        holder.removeButton.setOnClickListener(new RemoveClickListener(this,
                number));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(fragment.getActivity());
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // while leaving the list to add the view itself.
        View view = li.inflate(com.elvalio.mobiledialer.veber_plus.apps_67092.R.layout.ims_group_members_options_row,
                parent, false);

        GroupMemberViewHolder holder = new GroupMemberViewHolder();
        holder.name = (TextView) view
                .findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.textViewContactName);
        holder.state = (ImageView) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.state);
        holder.status = (TextView) view
                .findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.textViewContactStatus);

        holder.avatar = (ImageView) view
                .findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.imageViewContactImage);
        holder.callButton = (ImageButton) view
                .findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.imageButtonCall);
        holder.videoCallButton = (ImageButton) view
                .findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.imageButtonVideoCall);

        holder.addToContactButton = (ImageButton) view
                .findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.imageButtonAddToContact);
        holder.removeButton = (ImageButton) view
                .findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.imageButtonRemove);
        view.setTag(holder);

        return view;
    }
}
