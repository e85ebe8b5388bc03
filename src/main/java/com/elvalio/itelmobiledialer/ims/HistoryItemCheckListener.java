/*
 * A null groupId marks a one-to-one row, which is stored by number in selectedNumbers. Any other
 * value is stored by group id in selectedGroups. The number is not captured when the listener is
 * built. It is read from the row's holder when the box changes, so it always reflects the row as
 * it is bound now.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * Keeps a ticked group row in selectedGroups, a ticked one-to-one row's number in selectedNumbers.
 */
final class HistoryItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final HistoryCursorAdapter adapter;
    final String groupId;

    HistoryItemCheckListener(HistoryCursorAdapter adapter, String groupId) {
        this.adapter = adapter;
        this.groupId = groupId;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        View row = button;
        // Climbs from the checkbox through its parents until it reaches the view tagged with a
        // HistoryViewHolder, which is the row itself.
        while (!(row.getTag() instanceof HistoryViewHolder)) {
            row = (View) row.getParent();
        }
        Object key = groupId != null ? groupId : ((HistoryViewHolder) row.getTag()).number;
        ArrayList keys = groupId != null ? adapter.fragment.selectedGroups : adapter.fragment.selectedNumbers;
        // Removing before adding keeps each key in the list at most once. Unchecking only removes
        // it.
        keys.remove(key);
        if (checked) {
            keys.add(key);
        }
    }
}
