/*
 * Strips separators from typed numbers and reports the active network's state through
 * ConnectivityManager.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class DialerUtils {
    // Drops the spacing people type into numbers ("555 01-02" -> "5550102"); null stays null.
    public static String formatNumber(String number, String username) {
        // Only whitespace, hyphens, parentheses and dots are removed, and a leading + stays: "+1
        // (555) 010-2030" gives "+15550102030".
        return number == null ? null : number.replaceAll("[\\s\\-().]", "");
    }

    private static NetworkInfo network(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = network(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        // isNetworkAvailable checks for a null active network before getType is read.
        return isNetworkAvailable(context) && network(context).getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        return isNetworkAvailable(context) && network(context).getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
