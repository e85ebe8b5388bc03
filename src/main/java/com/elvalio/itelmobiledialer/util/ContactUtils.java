/*
 * Wraps contacts-provider queries. first runs a one-column query and reads the first row, and the
 * number-based methods go through lookup, which filters by phone number, before turning an _ID
 * into a photo or a photo Uri. Cursors are closed after reading, and a null cursor gives null.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;

import java.io.InputStream;
import java.util.ArrayList;

// Lookups in the contacts provider. Each answers null (false) when nothing matches or no
// provider is there.
public final class ContactUtils {
    // The column of a query's first row (on any provider).
    public static String first(Context context, Uri uri, String column, String selection, String[] args) {
        // Because only the one column is requested, getString(0) reads exactly that column.
        Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null instead of an exception.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String lookup(Context context, String number, String column) {
        // A null or empty number answers null without running a query.
        if (number == null || number.length() == 0) {
            return null;
        }
        // The number is Uri-encoded, so characters such as + and # stay inside the path segment.
        return first(context, Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), column, null, null);
    }

    private static Bitmap decode(InputStream in) {
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    public static String getContactName(Context context, String number) {
        return lookup(context, number, PhoneLookup.DISPLAY_NAME);
    }

    public static Bitmap getContactPhoto(Context context, String number) {
        String id = lookup(context, number, PhoneLookup._ID);
        // The _ID comes back as text and is parsed; the Compat variant, which reads the thumbnail
        // photo, is used here.
        return id == null ? null : getContactPhotoCompat(context, Long.parseLong(id));
    }

    public static Uri getContactPhotoUri(Context context, String number) {
        String id = lookup(context, number, PhoneLookup._ID);
        return id == null ? null : getPhotoUri(context, Long.parseLong(id));
    }

    public static Bitmap getContactPhoto(Context context, long contactId) {
        // Passing true asks for the high-resolution display photo when one exists, otherwise the
        // thumbnail.
        return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), true));
    }

    public static Bitmap getContactPhotoCompat(Context context, long contactId) {
        return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
    }

    public static Bitmap getPhotoByLookupKey(Context context, String lookupKey) {
        // The lookup key is first resolved to the contact's current _ID, then that contact's
        // thumbnail is decoded.
        String id = first(context, Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey), Contacts._ID, null, null);
        return id == null ? null : getContactPhotoCompat(context, Long.parseLong(id));
    }

    public static Uri getPhotoUri(Context context, long contactId) {
        Uri contact = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        // Without a PHOTO_ID the contact has no photo, so no Uri is built.
        String photoId = first(context, contact, Contacts.PHOTO_ID, null, null);
        // The result is the contact's photo sub-directory, for example .../contacts/42/photo for
        // id 42.
        return photoId == null ? null : Uri.withAppendedPath(contact, Contacts.Photo.CONTENT_DIRECTORY);
    }

    public static Uri getOwnerPhotoUri(Context context) {
        // Reads the device owner's profile row, where PHOTO_URI holds the photo as a Uri string.
        String uri = first(context, Profile.CONTENT_URI, Profile.PHOTO_URI, null, null);
        return uri == null ? null : Uri.parse(uri);
    }

    // The contact's phone numbers as Strings.
    public static ArrayList getPhoneNumbers(Context context, String contactId) {
        // An empty list, not null, comes back when the contact has no numbers or the query returns
        // no cursor.
        ArrayList numbers = new ArrayList();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.NUMBER},
                Phone.CONTACT_ID + "=?", new String[] {contactId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }
            cursor.close();
        }
        return numbers;
    }

    public static boolean isFavorite(Context context, String contactId) {
        // A starred contact reads STARRED as "1"; a missing contact gives null, and so false.
        return "1".equals(first(context, Contacts.CONTENT_URI, Contacts.STARRED, Contacts._ID + "=?", new String[] {contactId}));
    }

    public static boolean isFavourite(Context context, String contactId) {
        return isFavorite(context, contactId);
    }
}
