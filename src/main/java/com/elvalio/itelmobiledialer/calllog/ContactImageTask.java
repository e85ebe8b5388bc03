/*
 * Fills a contact row's photo for one number, looking it up through ContactUtils only the first
 * time and caching the result in the owning CallThroughLogAdapter's image cache; a missing photo
 * shows the placeholder image.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class ContactImageTask implements Runnable {
    final CallThroughLogAdapter owner;
    final String number;
    final ContactViewHolder holder;

    ContactImageTask(CallThroughLogAdapter owner, String number, ContactViewHolder holder) {
        this.owner = owner;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Bitmap contactImage;
        // containsKey rather than a null check, so a number with no photo, cached as null, is not
        // looked up again.
        if (!owner.imageCache.containsKey(number)) {
            contactImage = ContactUtils.getContactPhoto(owner.fragment.getActivity(), number);
            owner.imageCache.put(number, contactImage);
        } else {
            contactImage = (Bitmap) owner.imageCache.get(number);
        }
        if (contactImage == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(contactImage);
        }
    }
}
