/*
 * Keeps the adapter's selectedNumbers in step with one row's checkbox. The number is fixed when
 * the listener is created.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

final class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ContactSelectionAdapter adapter;
    final String number;

    ContactCheckListener(ContactSelectionAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Removing before adding leaves at most one entry per number after repeated checked
        // events. Unchecking just removes it.
        adapter.selectedNumbers.remove(number);
        if (checked) {
            adapter.selectedNumbers.add(number);
        }
    }
}
