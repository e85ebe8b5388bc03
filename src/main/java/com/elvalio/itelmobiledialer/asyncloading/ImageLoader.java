/*
 * Sets up an ImageWorker for avatars. addImageCache stores cache settings that initCache later
 * applies. The other public methods pass through to the worker's pause and early-exit controls.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.ims.AvatarLoader;
import com.elvalio.itelmobiledialer.util.ContactUtils;

/**
 * Avatars by phone number: the user's saved profile picture, else the contact's photo.
 */
public final class ImageLoader extends ImageWorker {
    final Context context;
    private FragmentManager fragmentManager;
    private ThumbnailConfig config;

    public ImageLoader(Context context) {
        super(context);
        this.context = context;
    }

    public void setPlaceholder(Bitmap bitmap) {
        setLoadingBitmap(bitmap);
    }

    public void addImageCache(FragmentManager fragmentManager, ThumbnailConfig config) {
        this.fragmentManager = fragmentManager;
        this.config = config;
    }

    /**
     * Uses whatever addImageCache stored, which is null if it was never called.
     */
    public void initCache() {
        initCache(fragmentManager, config);
    }

    public void setPaused(boolean paused) {
        setPauseWork(paused);
    }

    public void setExitEarly(boolean exit) {
        setExitTasksEarly(exit);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // The number as a string names the saved file. Only when decoding it gives null is the
        // contact photo looked up.
        Bitmap saved = AvatarLoader.decodeBitmap(AvatarLoader.getProfileImageFile(context, String.valueOf(data)).getPath(), 0, 0);
        return saved != null ? saved : ContactUtils.getContactPhoto(context, String.valueOf(data));
    }
}
