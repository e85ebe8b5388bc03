/*
 * Refreshes the owner picture when the upload broadcast arrives.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * Shows the newly uploaded own picture in the status page.
 */
final class UploadCompleteReceiver extends BroadcastReceiver {
    final StatusChangeFragment fragment;

    UploadCompleteReceiver(StatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ImageView ownerImage = (ImageView) fragment.getView().findViewById(R.id.ownerImage);
        // Decodes the profile image file sized to the ImageView's current height and width. A null
        // result, such as from a failed decode, leaves the old picture in place.
        Bitmap bitmap = AvatarLoader.decodeBitmap(AvatarLoader.getProfileImageFile(context, null).getAbsolutePath(),
                ownerImage.getHeight(), ownerImage.getWidth());
        if (bitmap != null) {
            ownerImage.setImageBitmap(bitmap);
        }
    }
}
