/*
 * Holds the views of one contact-picker row, including the selection checkbox that
 * ContactRowClickListener toggles.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder {
    TextView nameText;
    ImageView stateImage;
    TextView statusText;
    TextView notificationText;
    ImageView contactImage;
    CheckBox selectionBox;
}
