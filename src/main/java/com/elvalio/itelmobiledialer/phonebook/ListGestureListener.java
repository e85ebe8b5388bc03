/*
 * Gesture listener that keeps every default; the fragment is not stored.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;

final class ListGestureListener extends GestureDetector.SimpleOnGestureListener {
    ListGestureListener(ContactsFragment fragment) {
    }
}
