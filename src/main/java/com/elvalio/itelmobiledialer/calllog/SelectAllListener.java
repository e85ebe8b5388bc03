package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Ticks every loaded row, or clears every tick, as the select-all box now shows.
 */
final class SelectAllListener implements View.OnClickListener {
    final CallLogFragment fragment;

    SelectAllListener(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.selectedIds.clear();
        if (fragment.selectAllBox.isChecked() && fragment.cursor.moveToFirst()) {
            do {
                fragment.selectedIds.add(fragment.cursor.getLong(fragment.cursor.getColumnIndex("_id")));
            } while (fragment.cursor.moveToNext());
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
