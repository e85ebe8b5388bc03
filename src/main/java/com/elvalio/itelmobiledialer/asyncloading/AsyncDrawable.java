package com.elvalio.itelmobiledialer.asyncloading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Shows the loading bitmap while its task runs, and ties the view to that task.
 */
final class AsyncDrawable extends BitmapDrawable {
    private final WeakReference taskReference;

    AsyncDrawable(Resources resources, Bitmap bitmap, BitmapWorkerTask task) {
        super(resources, bitmap);
        taskReference = new WeakReference(task);
    }

    BitmapWorkerTask getBitmapWorkerTask() {
        return (BitmapWorkerTask) taskReference.get();
    }
}
