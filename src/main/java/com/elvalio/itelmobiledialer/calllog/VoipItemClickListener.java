/*
 * Handles clicks on a row, built with the row's number and holder. It reads the fragment's
 * editMode at click time, so a listener bound earlier still follows the current mode. Outside edit
 * mode it passes the stored number to CallLogListFragment.callNumber.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Calls the row's number, or in edit mode ticks the row.
 */
final class VoipItemClickListener implements View.OnClickListener {
    final CallLogListAdapter adapter;
    final String number;
    final VoipLogViewHolder holder;

    VoipItemClickListener(CallLogListAdapter adapter, String number, VoipLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.fragment.editMode) {
            holder.selectBox.toggle();
        } else {
            CallLogListFragment.callNumber(adapter.fragment, number);
        }
    }
}
