package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reloads the contact list, which reads the search text when its loader is made.
 */
final class SearchTextWatcher implements TextWatcher {
    final ContactsFragment fragment;

    SearchTextWatcher(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
