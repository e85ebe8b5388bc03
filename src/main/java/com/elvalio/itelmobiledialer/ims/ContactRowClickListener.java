/*
 * A tap anywhere on a contact row toggles that row's checkbox. The box's change listener then
 * updates the selection, so the row and the box act as one control.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ContactRowClickListener implements View.OnClickListener {
    final ContactSelectionAdapter adapter;
    final ContactViewHolder holder;

    ContactRowClickListener(ContactSelectionAdapter adapter, ContactViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.selectionBox.toggle();
    }
}
