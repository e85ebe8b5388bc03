/*
 * Holds the view references and state for one call log row, kept as the row's tag. Listeners read
 * id to track selection.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CallLogViewHolder {
    boolean showHeader;
    CheckBox checkBox;
    LinearLayout headerSpec;
    TextView headerText;
    long id;
    TextView timeText;
    ImageView typeIcon;
    TextView durationText;
    LinearLayout logItem;
    TextView nameText;
    TextView numberText;
    ImageView contactImage;
}
