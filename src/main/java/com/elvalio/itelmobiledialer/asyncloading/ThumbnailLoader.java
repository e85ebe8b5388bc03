/*
 * Sets up an ImageWorker for square thumbnails. addCache stores settings that start applies, and
 * flush and close hand disk cache work to background tasks. processBitmap decodes each path as a
 * picture at a reduced sample size. If that fails it tries the path as a video frame, then crops
 * the result to size.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Square thumbnails, sizePx on a side, of local pictures and videos given by path.
 */
public final class ThumbnailLoader extends ImageWorker {
    final int size;
    private FragmentManager fragmentManager;
    private ThumbnailConfig config;

    public ThumbnailLoader(Context context, int sizePx) {
        super(context);
        size = sizePx;
    }

    public void setPlaceholder(Bitmap bitmap) {
        setLoadingBitmap(bitmap);
    }

    public void addCache(FragmentManager fragmentManager, ThumbnailConfig config) {
        this.fragmentManager = fragmentManager;
        this.config = config;
    }

    public void start() {
        initCache(fragmentManager, config);
    }

    public void setPaused(boolean paused) {
        setPauseWork(paused);
    }

    public void setEarlyExit(boolean exit) {
        setExitTasksEarly(exit);
    }

    public void flush() {
        startDiskCacheFlush();
    }

    public void close() {
        startDiskCacheClose();
    }

    // The file decoded at the largest power-of-two reduction still at least width x height; 0
    // sizes decode it whole. Null when it is no picture.
    public static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Example: a 4000 x 3000 picture for 100 x 100 doubles the sample size up to 16, since
        // 3000/32 is 93, under 100. The decode is about 250 x 187.
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        String path = String.valueOf(data);
        Bitmap bitmap = decode(path, size, size);
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        // extractThumbnail center-crops and scales the bitmap to size x size.
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, size, size);
    }
}
