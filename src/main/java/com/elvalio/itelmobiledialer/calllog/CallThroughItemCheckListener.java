package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the row's id, as a Long, in the fragment's selection while its box is ticked.
 */
final class CallThroughItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CallThroughLogAdapter adapter;

    CallThroughItemCheckListener(CallThroughLogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The holder is the tag of the row view that contains the box.
        View row = button;
        while (!(row.getTag() instanceof ContactViewHolder)) {
            row = (View) row.getParent();
        }
        Long id = ((ContactViewHolder) row.getTag()).id;
        adapter.fragment.selectedIds.remove(id);
        if (isChecked) {
            adapter.fragment.selectedIds.add(id);
        }
    }
}
