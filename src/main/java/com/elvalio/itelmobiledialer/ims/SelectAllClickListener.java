/*
 * Rebuilds the fragment's selectedIds from the fragment's cursor, then redraws the list so the row
 * checkboxes match it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.view.View;

/**
 * Ticks every row, or none.
 */
final class SelectAllClickListener implements View.OnClickListener {
    final ImsHistoryFragment fragment;

    SelectAllClickListener(ImsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Cursor cursor = fragment.cursor;
        fragment.selectedIds.clear();
        // The checkbox is tested in the loop condition. When it is unticked, nothing is added and
        // selectedIds stays empty; otherwise the loop stops once moveToPosition fails past the
        // last row.
        for (int i = 0; fragment.selectAllCheckBox.isChecked() && cursor.moveToPosition(i); i++) {
            String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
            // A row with a groupid is keyed by it; a row without one is keyed by its number.
            fragment.selectedIds.add(groupId != null ? groupId : cursor.getString(cursor.getColumnIndex("number")));
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
