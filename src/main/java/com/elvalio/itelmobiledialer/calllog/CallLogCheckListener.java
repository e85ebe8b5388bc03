package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the row's id, as a Long, in the fragment's selection while its box is ticked.
 */
final class CallLogCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CallLogCursorAdapter adapter;

    CallLogCheckListener(CallLogCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The holder is the tag of the row view that contains the box.
        View row = button;
        while (!(row.getTag() instanceof CallLogViewHolder)) {
            row = (View) row.getParent();
        }
        Long id = ((CallLogViewHolder) row.getTag()).id;
        adapter.fragment.selectedIds.remove(id);
        if (isChecked) {
            adapter.fragment.selectedIds.add(id);
        }
    }
}
