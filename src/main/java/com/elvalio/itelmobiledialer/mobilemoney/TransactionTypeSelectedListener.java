/*
 * Passes the chosen spinner item, cast to String, to the input fragment's refreshAccountTypes, so
 * the spinner must hold Strings. When the selection is cleared, the shown account types stay as
 * they are.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the account types of the transaction type chosen.
 */
final class TransactionTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final TransferInputFragment fragment;

    TransactionTypeSelectedListener(TransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        fragment.refreshAccountTypes((String) parent.getItemAtPosition(position));
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
