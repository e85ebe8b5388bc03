/*
 * Built for each bound row with that row's number and holder. editMode is read at click time, so
 * one listener switches between ticking and calling as the fragment changes mode.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Calls the row's number, or in edit mode ticks the row.
 */
final class CallNumberClickListener implements View.OnClickListener {
    final CallLogCursorAdapter adapter;
    final String number;
    final CallLogViewHolder holder;

    CallNumberClickListener(CallLogCursorAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.fragment.editMode) {
            holder.checkBox.toggle();
        } else {
            CallLogFragment.callNumber(adapter.fragment, number);
        }
    }
}
