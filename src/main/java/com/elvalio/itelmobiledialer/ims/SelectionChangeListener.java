/*
 * Finds the ticked row from the checkbox and adds or drops that row's key.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the ticked rows' keys (their holder's groupId) in the fragment's selectedIds.
 */
final class SelectionChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ImsHistoryAdapter adapter;

    SelectionChangeListener(ImsHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        View row = button;
        // Walks up from the checkbox, which may itself carry the tag, to the nearest view tagged
        // with an ImsHistoryViewHolder.
        while (!(row.getTag() instanceof ImsHistoryViewHolder)) {
            row = (View) row.getParent();
        }
        String key = ((ImsHistoryViewHolder) row.getTag()).groupId;
        // Removing first stops a repeated tick from adding the key twice.
        adapter.fragment.selectedIds.remove(key);
        if (checked) {
            adapter.fragment.selectedIds.add(key);
        }
    }
}
