/*
 * Runnable that sets the contacts fragment's section text to a given name, so the change can be
 * posted and run later.
 */
package com.elvalio.itelmobiledialer.phonebook;

final class SectionTextRunnable implements Runnable {
    final ContactsFragment fragment;
    final String name;

    SectionTextRunnable(ContactsFragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

    @Override
    public final void run() {
        fragment.sectionText.setText(name);
    }
}
