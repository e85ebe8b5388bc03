/*
 * Plain holder for one number's presence: row id, state and note.
 */
package com.elvalio.itelmobiledialer.data;

public final class ContactPresence {
    public int id;
    public String number;
    public int presenceState;
    public String presenceNote;
}
