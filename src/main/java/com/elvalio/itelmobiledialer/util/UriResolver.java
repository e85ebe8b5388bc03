/*
 * Resolves a picked Uri to one phone number. A row that already has a phone-number column is read
 * directly; otherwise the row's _id is used to fetch the contact's numbers, and the first one is
 * returned. resolveNumber only forwards to getPhoneNumber.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;

// The phone number behind a picked contact (a contact or a phone-data Uri); null when none.
public final class UriResolver {
    private static final UriResolver instance = new UriResolver();

    public static UriResolver getInstance() {
        return instance;
    }

    public String getPhoneNumber(Context context, Uri contactUri) {
        Cursor cursor = context.getContentResolver().query(contactUri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndex returns -1 when the rows have no NUMBER column, as for a contact Uri.
            int column = cursor.getColumnIndex(Phone.NUMBER);
            if (column >= 0) {
                return cursor.getString(column);
            }
            ArrayList numbers = ContactUtils.getPhoneNumbers(context, cursor.getString(cursor.getColumnIndex("_id")));
            // When the contact has several numbers, the first one the query returns is used.
            return numbers.isEmpty() ? null : (String) numbers.get(0);
        } finally {
            cursor.close();
        }
    }

    public String resolveNumber(Context context, Uri contactUri) {
        return getPhoneNumber(context, contactUri);
    }
}
