/*
 * Handles the access-number page's select-all box by rebuilding the fragment's selected-id set
 * from the loaded cursor's _id column. It then redraws the list so each row's box matches. On an
 * empty cursor, moveToFirst fails and the set stays empty.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Ticks every loaded row, or clears every tick, as the select-all box now shows.
 */
final class SelectAllClickListener implements View.OnClickListener {
    final CallThroughLogFragment fragment;

    SelectAllClickListener(CallThroughLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.selectedIds.clear();
        if (fragment.selectAllCheckBox.isChecked() && fragment.cursor.moveToFirst()) {
            do {
                fragment.selectedIds.add(fragment.cursor.getLong(fragment.cursor.getColumnIndex("_id")));
            } while (fragment.cursor.moveToNext());
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
