/*
 * Caches the widgets of one call-log row (header, select box, time, type icon, duration, name,
 * number, picture), plus the row's id and whether its header shows.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ContactViewHolder {
    boolean showHeader;
    CheckBox selectBox;
    LinearLayout headerLayout;
    TextView headerText;
    long id;
    TextView timeText;
    ImageView typeIcon;
    TextView durationText;
    LinearLayout itemLayout;
    TextView nameText;
    TextView numberText;
    ImageView contactImage;
}
