package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

public final class DurationFormatter {
    // Seconds as a call timer shows them: "01:05", "1:01:05".
    public static String formatDuration(long seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }

    // Seconds of a call-through call as the operator bills them: "1 min 5 sec".
    public static String formatCallThroughDuration(long seconds) {
        return seconds / 60 + " min " + seconds % 60 + " sec";
    }

    // Longest message text, in characters, that one datagram to the switch carries.
    public static int getMessageLimit(Context context) {
        return 1000;
    }

    public static String join(String separator, String[] parts) {
        return TextUtils.join(separator, parts);
    }
}
