/*
 * Checks the number, photo and favourite lookups of ContactUtils, plus UriResolver and
 * CallLogStore, against two contacts that setUp writes through ContactsStandIn under the
 * com.android.contacts authority. Ann is starred, has a PNG photo and the number "555 01-01". Bob
 * is unstarred, has no photo and has the bare number "5550202". Lookups by number must match
 * across formatting, since "5550101" has to find Ann and "555 0202" has to find Bob.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.elvalio.itelmobiledialer.database.CallLogStore;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ContactsStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private String annId;
    private String bobId;

    /**
     * Inserts the contact row first, because the phone row needs its id as contact_id; the id is
     * the last path segment of the URI the insert returns. data15 carries the photo bytes, or null
     * for no photo.
     */
    private String contact(String name, String lookup, int starred, byte[] photo, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("lookup", lookup);
        values.put("starred", starred);
        values.put("data15", photo);
        String id = context.getContentResolver().insert(Contacts.CONTENT_URI, values).getLastPathSegment();
        values = new ContentValues();
        values.put("contact_id", id);
        values.put("data1", number);
        context.getContentResolver().insert(Phone.CONTENT_URI, values);
        return id;
    }

    @Before
    public void setUp() {
        // The provider has to be registered before contact() runs, since both inserts resolve
        // through this authority.
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 4x4 bitmap to PNG, so Ann's row carries real image bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        annId = contact("Ann", "ann-key", 1, png.toByteArray(), "555 01-01");
        bobId = contact("Bob", "bob-key", 0, null, "5550202");
    }

    @Test
    public void nameByNumber() {
        assertEquals("Ann", ContactUtils.getContactName(context, "5550101"));
        assertEquals("Bob", ContactUtils.getContactName(context, "555 0202"));
        // A number with no match and a null number both give null rather than throwing.
        assertNull(ContactUtils.getContactName(context, "999"));
        assertNull(ContactUtils.getContactName(context, null));
        assertEquals(Arrays.asList("555 01-01"), ContactUtils.getPhoneNumbers(context, annId));
        assertEquals("5550202", UriResolver.getInstance().resolveNumber(context, Uri.withAppendedPath(Contacts.CONTENT_URI, bobId)));
    }

    @Test
    public void photoOnlyWhereThereIsOne() {
        assertNotNull(ContactUtils.getContactPhoto(context, "5550101"));
        assertNotNull(ContactUtils.getContactPhoto(context, Long.parseLong(annId)));
        assertNotNull(ContactUtils.getPhotoByLookupKey(context, "ann-key"));
        assertNotNull(ContactUtils.getPhotoUri(context, Long.parseLong(annId)));
        assertNull(ContactUtils.getContactPhoto(context, "5550202"));
        assertNull(ContactUtils.getContactPhotoCompat(context, Long.parseLong(bobId)));
        assertNull(ContactUtils.getContactPhotoUri(context, "5550202"));
        assertNull(ContactUtils.getContactPhoto(context, "999"));
    }

    @Test
    public void favouriteAndAppContact() {
        assertTrue(ContactUtils.isFavorite(context, annId));
        assertTrue(ContactUtils.isFavourite(context, annId));
        assertFalse(ContactUtils.isFavorite(context, bobId));
        ContentValues starred = new ContentValues();
        starred.put("starred", 1);
        // Starring Bob after setUp checks that isFavourite reflects a later change to the starred
        // column.
        context.getContentResolver().update(Uri.withAppendedPath(Contacts.CONTENT_URI, bobId), starred, null, null);
        assertTrue(ContactUtils.isFavourite(context, bobId));

        CallLogStore store = CallLogStore.getInstance(context);
        assertFalse(store.isAppContact("ann-key"));
        // Presence reported for Ann's number makes her lookup key an app contact, while Bob's key,
        // given no presence, stays false.
        store.updatePresence("5550101", 1, "");
        assertTrue(store.isAppContact("ann-key"));
        assertFalse(store.isAppContact("bob-key"));
    }
}
