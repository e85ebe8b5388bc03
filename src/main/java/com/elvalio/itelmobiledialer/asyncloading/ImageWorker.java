/*
 * Loads bitmaps into ImageViews off the calling thread, with an optional ImageCache in front and
 * an optional fade-in when the result arrives. Subclasses supply processBitmap, the abstract step
 * that turns a data object into a Bitmap. loadImage serves a cached drawable at once; otherwise it
 * tags the view with an AsyncDrawable that holds a BitmapWorkerTask and runs that task. The static
 * setImageDrawable shows the finished drawable. Cache upkeep is sent to CacheControlTask as an
 * integer code, and pauseWork, guarded by pauseWorkLock, lets callers hold and release work.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

public abstract class ImageWorker {
    /**
     * Set only by loadDefaultDrawable, and used as the fade backdrop only when
     * useAlternateDrawable is also true.
     */
    Drawable backgroundDrawable;
    protected Resources resources;
    Bitmap loadingBitmap;
    ImageCache cache;
    /**
     * Milliseconds passed to startTransition; 200 by default, and setFadeDuration raises it to
     * 400.
     */
    protected int fadeDuration = 200;
    boolean useAlternateDrawable = false ;
    boolean fadeIn = true;

    boolean exitTasksEarly = false;
    /**
     * Read and written under pauseWorkLock; clearing it through setPauseWork wakes every thread
     * waiting on that lock.
     */
    protected boolean pauseWork = false;
    final Object pauseWorkLock = new Object();


    protected ImageWorker(Context context) {
        resources = context.getResources();

    }

    // Shows the drawable, fading it in over the alternate drawable or the loading bitmap when fading is on.
    static void setImageDrawable(ImageWorker worker, ImageView imageView, Drawable drawable) {
        // With fade off, the drawable replaces the image directly and the view background is left
        // alone.
        if (worker.fadeIn) {
            // The first layer is the starting state of the transition and the decoded drawable is
            // the end state, so the image fades in over whatever background is set next.
            final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(android.R.color.transparent), drawable});
            Log.d("ImageWorker", " use alternate ? " + worker.useAlternateDrawable + " alternate null ? "
                    + worker.backgroundDrawable);
            // Both conditions are needed; otherwise the loading bitmap becomes the backdrop, even
            // if loadingBitmap was never set.
            if (worker.useAlternateDrawable && worker.backgroundDrawable != null) {
                Log.d("ImageWorker", "alternate used as background");
                imageView.setBackgroundDrawable(worker.backgroundDrawable);
            } else {
                Log.d("ImageWorker", "placeholder used as background");
                imageView.setBackgroundDrawable(new BitmapDrawable(worker.resources, worker.loadingBitmap));
            }
            imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(worker.fadeDuration);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }


    public final void loadImage(Object data, final ImageView imageView, boolean bRefresh) {
        // A refresh drops the cached entry before the null check, so the key String.valueOf(data)
        // is removed even when data is null.
        if(bRefresh && cache != null)
        {
            cache.remove(String.valueOf(data));
        }
        if (data == null) {
            return;
        }

        BitmapDrawable value = null;
        if (cache != null) {
            // Keys are String.valueOf(data), so Integer 42 and the String "42" share one cache
            // entry.
            value = cache.getCachedDrawable(String.valueOf(data));
        }
        if (value != null) {
            imageView.setImageDrawable(value);
        } else {

            boolean cancelPotentialWork = true;
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            // If the view already shows a task for equal data, that task is kept. For example, a
            // view loading "42" gets no new task for "42", but a call with "43" cancels the old
            // task and starts a new one.
            if (bitmapWorkerTask != null) {
                final Object bitmapData = bitmapWorkerTask.data;
                if (bitmapData == null || !bitmapData.equals(data)) {
                    bitmapWorkerTask.cancelTask();
                } else {
                    cancelPotentialWork = false;
                }
            }

            if (cancelPotentialWork) {

                final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
                // The AsyncDrawable shows loadingBitmap and links the view to its task, which is
                // how getBitmapWorkerTask finds the task on the next call for this view.
                final AsyncDrawable asyncDrawable =
                        new AsyncDrawable(resources, loadingBitmap,  task);
                imageView.setImageDrawable(asyncDrawable);
                task.executeOnExecutor(AsyncTask.TASK_EXECUTOR , data);
            }
        }
    }

    public final void useAlternateDrawable() {
        useAlternateDrawable = true;
    }

    public final void loadDefaultDrawable(){
        backgroundDrawable = resources.getDrawable(R.drawable.phonebook_contact_image_back);
    }

    public final void setLoadingBitmap(Bitmap bitmap) {
        loadingBitmap = bitmap;
    }

    /**
     * The cache must be set here before loadImage can hit or fill it; until then, every load
     * starts a task.
     */
    public final void initCache(FragmentManager fragmentManager, ThumbnailConfig cacheParams) {
        this.cacheParams = cacheParams;
        cache = ImageCache.getInstance(fragmentManager, this.cacheParams);
        new CacheControlTask(this).execute(Integer.valueOf(1));
    }

    public final void enableFadeIn() {
        this.fadeIn = true;
    }

    public final void setFadeDuration() {
        fadeDuration = 400;
    }

    /**
     * Also unpauses work, so threads waiting on pauseWorkLock are released and can see the new
     * flag.
     */
    public final void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    protected abstract Bitmap processBitmap(Object data);

    protected final ImageCache getImageCache() {
        return cache;
    }

    /**
     * Returns null for a null view, or when the view's drawable is not an AsyncDrawable, for
     * example after a cached or finished image was set.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public final void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            // notifyAll runs only on unpause; setting pause just flips the flag for waiters to
            // check.
            if (!this.pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    public final void flushCache() {
        if (cache != null) {
            cache.flush();
        }

    }

    protected final void clearCache() {
        if (cache != null) {
            cache.clearCache();
        }
    }

    protected final void clearMemoryCache() {
        if (cache != null) {
            cache.clearMemoryCache();
        }
    }

    /**
     * Nulls the reference after closing, so later flush, clear and load calls skip the cache
     * instead of using a closed one.
     */
    public final void closeCache() {
        if (cache != null) {
            cache.close();
            cache = null;
        }

    }

    public final void startDiskCacheFlush() {

        new  CacheControlTask(this).execute(Integer.valueOf(2));

    }

    public final void startDiskCacheClose() {

        new CacheControlTask(this).execute(Integer.valueOf(3));

    }
    private ThumbnailConfig cacheParams;

}
