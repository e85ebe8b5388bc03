package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.elvalio.itelmobiledialer.util.ContactUtils;

public final class FileChooserUtils {
    // The local path of a file: or content: uri, null when the provider knows none.
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return ContactUtils.first(context, uri, MediaStore.MediaColumns.DATA, null, null);
    }

    public static boolean isLocal(String url) {
        return url != null && !url.startsWith("http://") && !url.startsWith("https://");
    }
}
