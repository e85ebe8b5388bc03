package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records the touch height on the side index for scrollToSection and feeds the gesture detector;
 * lifting the finger hides the floating letter.
 */
final class SideIndexTouchListener implements View.OnTouchListener {
    final ContactsFragment fragment;

    SideIndexTouchListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ContactsFragment.touchY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.sectionText.setVisibility(View.INVISIBLE);
        }
        return fragment.gestureDetector.onTouchEvent(event);
    }
}
