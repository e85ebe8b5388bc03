/*
 * Does the background half of image loading. doInBackground waits while the worker is paused,
 * tries the disk cache, and then tries the worker's own decoding. It stores any result in both
 * cache tiers. onPostExecute gives the drawable to the view only if that view's AsyncDrawable
 * still points back at this task, so a reused row never shows another row's image.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Makes the drawable for one data object off the main thread, from the disk cache or else through
 * processBitmap, and shows it if the view still belongs to this task.
 */
final class BitmapWorkerTask extends AsyncTask<Object, Void, BitmapDrawable> {
    final ImageWorker worker;
    final WeakReference viewReference;
    Object data;

    BitmapWorkerTask(ImageWorker worker, ImageView imageView) {
        this.worker = worker;
        viewReference = new WeakReference(imageView);
    }

    void cancelTask() {
        cancel(true);
    }

    @Override
    protected BitmapDrawable doInBackground(Object... params) {
        data = params[0];
        // The cache key is the data's string form, so data with equal strings share one entry.
        String key = String.valueOf(data);
        // cancelTask interrupts the thread, which breaks out of wait. The loop then sees
        // isCancelled and stops waiting.
        synchronized (worker.pauseWorkLock) {
            while (worker.pauseWork && !isCancelled()) {
                try {
                    worker.pauseWorkLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        ImageCache cache = worker.cache;
        Bitmap bitmap = null;
        if (cache != null && !isCancelled() && !worker.exitTasksEarly) {
            bitmap = cache.getBitmapFromDiskCache(key);
        }
        if (bitmap == null && !isCancelled() && !worker.exitTasksEarly) {
            bitmap = worker.processBitmap(data);
        }
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(worker.resources, bitmap);
        if (cache != null) {
            cache.addBitmapToCache(key, drawable);
        }
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView imageView = (ImageView) viewReference.get();
        if (drawable != null && !worker.exitTasksEarly && imageView != null
                && imageView.getDrawable() instanceof AsyncDrawable
                && ((AsyncDrawable) imageView.getDrawable()).getBitmapWorkerTask() == this) {
            ImageWorker.setImageDrawable(worker, imageView, drawable);
        }
    }
}
