/*
 * Sets a call-log row's name and number texts for one number; CallLogCursorAdapter.bindView posts
 * it to the fragment's handler, so it runs after the bind returns.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class ContactNameTaskForAdapter implements Runnable {
    final CallLogCursorAdapter owner;
    final String number;
    final CallLogViewHolder holder;

    ContactNameTaskForAdapter(CallLogCursorAdapter owner, String number, CallLogViewHolder holder) {
        this.owner = owner;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        String name;
        // Each number is looked up once; later rows read the adapter's name cache, which also
        // keeps null answers.
        if (!owner.nameCache.containsKey(number)) {
            name = ContactUtils.getContactName(owner.fragment.getActivity(), number);
            owner.nameCache.put(number, name);
        } else {
            name = (String) owner.nameCache.get(number);
        }
        // An unknown number, null or empty name, shows the number as the name and the unknown
        // string beneath it.
        if (name == null || name.equals("")) {
            holder.nameText.setText(number);
            holder.numberText.setText(owner.fragment.getString(R.string.unknown));
        } else {
            holder.nameText.setText(name);
            holder.numberText.setText(number);
        }
    }
}
