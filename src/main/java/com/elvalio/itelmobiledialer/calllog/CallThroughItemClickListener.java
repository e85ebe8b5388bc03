/*
 * Built for each row in CallThroughLogAdapter's bind step. It reads editMode at click time, so one
 * listener serves both modes.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Calls the row's number, or in edit mode ticks the row.
 */
final class CallThroughItemClickListener implements View.OnClickListener {
    final CallThroughLogAdapter adapter;
    final String number;
    final ContactViewHolder holder;

    CallThroughItemClickListener(CallThroughLogAdapter adapter, String number, ContactViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.fragment.editMode) {
            // The toggle fires the box's CallThroughItemCheckListener, which adds or removes the
            // row id in selectedIds.
            holder.selectBox.toggle();
        } else {
            CallThroughLogFragment.openNumber(adapter.fragment, number);
        }
    }
}
