package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.asyncloading.ThumbnailLoader;
import com.elvalio.itelmobiledialer.util.ContactUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0] + "/" + params[1]).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString((params[1] + ":" + params[2]).getBytes("UTF-8"), Base64.NO_WRAP));
            copy(new FileInputStream(path), connection.getOutputStream());
            if (connection.getResponseCode() / 100 != 2) {
                return Boolean.FALSE;
            }
            copy(new FileInputStream(path), new FileOutputStream(getProfileImageFile(context, null)));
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
