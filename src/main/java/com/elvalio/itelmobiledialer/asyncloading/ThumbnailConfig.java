package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

import java.io.File;

/**
 * Where a loader keeps its images: a directory under the app's cache, and a memory budget in KB.
 */
public final class ThumbnailConfig {
    final File diskCacheDir;
    public int memoryCacheSize = 5 * 1024;

    public ThumbnailConfig(Context context, String uniqueName) {
        diskCacheDir = new File(context.getCacheDir(), uniqueName);
    }
}
