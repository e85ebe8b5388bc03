package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.asyncloading.ThumbnailLoader;
import com.elvalio.itelmobiledialer.signalling.Transfer;
import com.elvalio.itelmobiledialer.util.ContactUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Avatar pictures, and the upload of the user's own: a PUT of the file to url/username with the
 * user's credentials; once stored, the file becomes the own profile picture and "uploadComplete"
 * is broadcast.
 */
public final class AvatarLoader extends AsyncTask<String, Void, Boolean> {
    final Context context;
    String path;

    public AvatarLoader(Context context) {
        this.context = context;
    }

    public static Bitmap loadContactBitmap(Context context, String number, int width, int height) {
        Bitmap photo = ContactUtils.getContactPhoto(context, number);
        return photo == null ? null : Bitmap.createScaledBitmap(photo, width, height, true);
    }

    // Null when the file is missing or no picture; 0 sizes decode it whole.
    public static Bitmap decodeBitmap(String path, int reqHeight, int reqWidth) {
        return ThumbnailLoader.decode(path, reqWidth, reqHeight);
    }

    // The saved profile picture of number; null number means this user.
    public static File getProfileImageFile(Context context, String number) {
        return new File(context.getFilesDir(), "avatar_" + (number == null ? "own" : number));
    }

    public void uploadImage(String url, ImageView target, String user, String password, String path) {
        this.path = path;
        execute(url, user, password);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (!Transfer.http(params[0] + "/" + params[1], new File(path), params[1], params[2])) {
            return Boolean.FALSE;
        }
        try {
            Transfer.copy(new FileInputStream(path), new FileOutputStream(getProfileImageFile(context, null)));
            return Boolean.TRUE;
        } catch (IOException e) {
            Log.e("AvatarLoader", String.valueOf(e));
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean stored) {
        if (stored.booleanValue()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete"));
        }
    }
}
