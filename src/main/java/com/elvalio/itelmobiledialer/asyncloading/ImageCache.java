/*
 * Serves as the two-tier store for the worker tasks. getCachedDrawable reads only memory, while
 * the background tasks read disk files and add to both tiers. Each key maps to a file named by the
 * hex of its String hashCode.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images by key: a memory cache of memoryCacheSize KB in front of one PNG file per key in the
 * configured directory. Files are written when added, so flush has nothing left to do.
 */
final class ImageCache {
    final MemoryCache memory;
    final File directory;

    ImageCache(ThumbnailConfig config) {
        memory = new MemoryCache(config.memoryCacheSize);
        directory = config.diskCacheDir;
    }

    /**
     * Ignores the fragment manager and builds a new cache on every call.
     */
    static ImageCache getInstance(FragmentManager fragmentManager, ThumbnailConfig config) {
        return new ImageCache(config);
    }

    private File file(String key) {
        return new File(directory, Integer.toHexString(key.hashCode()));
    }

    void initDiskCache() {
        directory.mkdirs();
    }

    BitmapDrawable getCachedDrawable(String key) {
        return (BitmapDrawable) memory.get(key);
    }

    Bitmap getBitmapFromDiskCache(String key) {
        return BitmapFactory.decodeFile(file(key).getPath());
    }

    void addBitmapToCache(String key, BitmapDrawable drawable) {
        memory.put(key, drawable);
        try {
            // A failed open or compress is logged, and the memory entry added above stays in
            // place.
            FileOutputStream out = new FileOutputStream(file(key));
            drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("ImageCache", String.valueOf(e));
        }
    }

    void remove(String key) {
        memory.remove(key);
        file(key).delete();
    }

    void flush() {
    }

    void clearCache() {
        memory.evictAll();
        File[] files = directory.listFiles();
        // listFiles gives null when the directory is missing, and the loop condition covers that
        // case.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    void clearMemoryCache() {
        memory.evictAll();
    }

    void close() {
        memory.evictAll();
    }
}
