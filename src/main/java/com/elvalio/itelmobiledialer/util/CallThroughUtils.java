package com.elvalio.itelmobiledialer.util;

import android.content.SharedPreferences;

public final class CallThroughUtils {
    // The access number, a pause, then the number to reach.
    public static String buildNumber(String number, SharedPreferences preferences) {
        return preferences.getString("access", "") + "," + number;
    }
}
