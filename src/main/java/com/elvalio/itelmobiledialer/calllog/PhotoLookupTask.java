/*
 * Looks up and caches the contact photo for a call log number, then sets it on the row's image or
 * falls back to the no-image placeholder.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class PhotoLookupTask implements Runnable {
    final CallLogListAdapter adapter;
    final String number;
    final VoipLogViewHolder holder;

    PhotoLookupTask(CallLogListAdapter adapter, String number, VoipLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Bitmap photo = null;
        
        // A null photo is cached as well, so numbers without a photo are not looked up again for
        // this adapter.
        if (!adapter.photoCache.containsKey(number)) {
            photo = ContactUtils.getContactPhoto(adapter.fragment.getActivity(), number);
            adapter.photoCache.put(number, photo);
        } else {
            photo = (Bitmap)adapter.photoCache.get(number);
        }
        
        
        if (photo == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(photo);
        }
    }
}
