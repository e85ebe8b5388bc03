/*
 * Pre-draw listener that always returns true, so no draw pass is cancelled.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.ViewTreeObserver;

final class MainWindowPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    MainWindowPreDrawListener(ContactsFragment fragment) {
    }

    @Override
    public final boolean onPreDraw() {
        return true;
    }
}
