/*
 * Memory tier whose LruCache budget counts kilobytes of bitmap data, not entries.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Drawables by key, sized in KB.
 */
final class MemoryCache extends LruCache {
    MemoryCache(int sizeKb) {
        super(sizeKb);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        // Bitmaps under 1 KB weigh 0.
        return ((BitmapDrawable) value).getBitmap().getByteCount() / 1024;
    }
}
