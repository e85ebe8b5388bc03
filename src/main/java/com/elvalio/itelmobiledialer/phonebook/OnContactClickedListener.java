package com.elvalio.itelmobiledialer.phonebook;

/**
 * Implemented by the parent PhoneBookFrargment: told which list a contact was tapped in, 1 for all
 * contacts and 2 for favourites.
 */
public interface OnContactClickedListener {
    void onPageSelected(int page);
}
