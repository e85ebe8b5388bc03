/*
 * Passes each country spinner selection, by its position, to the input fragment's selectCountry.
 * When the spinner's selection is cleared, nothing happens and the previous country stays in
 * effect.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

final class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
    final TransferInputFragment fragment;

    CountrySelectedListener(TransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        fragment.selectCountry(position);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
