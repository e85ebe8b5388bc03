/*
 * Caches a chat row's widgets; bind copies the row's content and date in for long presses.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class MessageViewHolder {
    LinearLayout bubble;
    TextView sender;
    ImageView thumb;
    TextView text;
    TextView info;
    String content;
    long date;
}
