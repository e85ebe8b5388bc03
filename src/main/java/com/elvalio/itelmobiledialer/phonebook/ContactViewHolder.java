/*
 * Keeps a row's three views so bindView can reach them without calling findViewById each time.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder {
    TextView nameText;
    ImageView callFreeIcon;
    ImageView contactImage;
}
