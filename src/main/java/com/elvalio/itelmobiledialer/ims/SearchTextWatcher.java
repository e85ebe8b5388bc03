/*
 * Stores the whole text in the fragment's searchQuery after each edit, then restarts loader 0 with
 * the fragment as callbacks, so the history reloads on every keystroke. The two earlier callbacks
 * do nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reloads the history filtered by the typed text.
 */
final class SearchTextWatcher implements TextWatcher {
    final ImsHistoryFragment fragment;

    SearchTextWatcher(ImsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable text) {
        fragment.searchQuery = text.toString();
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}
