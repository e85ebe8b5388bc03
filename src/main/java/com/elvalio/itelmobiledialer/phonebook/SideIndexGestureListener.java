package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Jumps the list to the section under the finger when the side index is touched or dragged.
 */
final class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ContactsFragment fragment;

    SideIndexGestureListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        fragment.scrollToSection();
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        fragment.scrollToSection();
        return true;
    }
}
