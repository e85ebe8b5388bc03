/*
 * Caches one IMS history row's widgets with its groupId, which SelectionChangeListener reads from
 * the row's tag as that row's selection key.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ImsHistoryViewHolder {
    TextView headerText;
    CheckBox selectBox;
    TextView nameText;
    ImageView typeIcon;
    TextView numberText;
    TextView timeText;
    ImageView contactImage;
    TextView contentText;
    TextView notificationText;
    LinearLayout contentLayout;
    LinearLayout headerLayout;
    String groupId;
}
