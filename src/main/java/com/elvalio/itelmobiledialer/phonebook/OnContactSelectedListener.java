package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * Implemented by the host activity: shows the contact named by "name" and "_id".
 */
public interface OnContactSelectedListener {
    void showDetails(Bundle arguments);
}
