/*
 * Looks up and caches the contact name for a call log number, then fills the row's name and number
 * fields.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class NameLookupTask implements Runnable {
    final CallLogListAdapter adapter;
    final String number;
    final VoipLogViewHolder holder;

    NameLookupTask(CallLogListAdapter adapter, String number, VoipLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }
    
    @Override
    public final void run()
    {
        String name = null;
        // Misses are cached as well, so a number with no contact is looked up only once per
        // adapter.
        if (!adapter.nameCache.containsKey(number)) {
            name = ContactUtils.getContactName(adapter.fragment.getActivity(), number);
            adapter.nameCache.put(number, name);
        } else {
            name = (String)adapter.nameCache.get(number);
        }
        
        // With no name, the number moves into the name field and the number field shows the
        // unknown string.
        if (name == null || name.equals("")) {
            holder.nameText.setText(number);
            holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
        } else {
            holder.nameText.setText( name );
            holder.numberText.setText( number );
        }
    }
}
