/*
 * Reports whether the running platform is at API level 8 or later.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

public final class StorageUtils {
    // Environment.getExternalStoragePublicDirectory exists from API 8.
    public static boolean supportsPublicDirectories() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
