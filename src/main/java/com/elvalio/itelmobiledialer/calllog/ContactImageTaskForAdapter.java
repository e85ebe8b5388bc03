/*
 * Sets a call-log row's contact photo for one number; CallLogCursorAdapter.bindView posts it, and
 * the fragment's handler runs it after the bind returns.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class ContactImageTaskForAdapter implements Runnable {
    final CallLogCursorAdapter owner;
    final String number;
    final CallLogViewHolder holder;

    ContactImageTaskForAdapter(CallLogCursorAdapter owner, String number, CallLogViewHolder holder) {
        this.owner = owner;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Bitmap photo;
        // The photo is looked up only on the first request for a number; the result, null
        // included, goes into the adapter's cache so later rows reuse it.
        if (!owner.imageCache.containsKey(number)) {
            photo = ContactUtils.getContactPhoto(owner.fragment.getActivity(), number);
            owner.imageCache.put(number, photo);
        } else {
            photo = (Bitmap) owner.imageCache.get(number);
        }
        // Rows without a photo get the placeholder.
        if (photo == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(photo);
        }
    }
}
