/*
 * Fills a contact row's name and number lines for one number, caching each lookup, null included,
 * in the owning CallThroughLogAdapter's name cache so each number is resolved once.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class ContactNameTask implements Runnable {
    final CallThroughLogAdapter owner;
    final String number;
    final ContactViewHolder holder;

    ContactNameTask(CallThroughLogAdapter owner, String number, ContactViewHolder holder) {
        this.owner = owner;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        String contactName;
        if (!owner.nameCache.containsKey(number)) {
            contactName = ContactUtils.getContactName(owner.fragment.getActivity(), number);
            owner.nameCache.put(number, contactName);
        } else {
            contactName = (String) owner.nameCache.get(number);
        }
        // With no name, null or empty, the number moves to the name line and the second line shows
        // the localized unknown label; otherwise the name goes above and the number below.
        if (contactName == null || contactName.equals("")) {
            holder.nameText.setText(number);
            holder.numberText.setText(owner.fragment.getString(R.string.unknown));
        } else {
            holder.nameText.setText(contactName);
            holder.numberText.setText(number);
        }
    }
}
