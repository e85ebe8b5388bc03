/*
 * Holds one history row's views plus its number and groupId. HistoryItemCheckListener finds this
 * holder through the row's tag and reads the number from it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class HistoryViewHolder {
    TextView headerText;
    CheckBox selectBox;
    TextView nameText;
    ImageView typeImage;
    TextView numberText;
    TextView timeText;
    ImageView contactImage;
    TextView contentText;
    TextView notificationText;
    LinearLayout contentLayout;
    LinearLayout headerLayout;
    String number;
    String groupId;
}
