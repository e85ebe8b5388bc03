package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.Contacts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// Stands in for Android's contacts provider (authority com.android.contacts), which Robolectric
// lacks: contacts with their phone numbers and photos, kept in SQLite, with only the paths and
// columns the app reads. Rows are added with insert on contacts (display_name, lookup, starred,
// data15 = photo bytes, is_user_profile) and on data/phones (contact_id, data1 = number).
public class ContactsStandIn extends ContentProvider {
    private static final UriMatcher paths = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CONTACTS = 0, CONTACT = 1, FILTER = 2, LOOKUP = 3, LOOKUP_ID = 4, PHOTO = 5,
            DISPLAY_PHOTO = 6, PHONE_LOOKUP = 7, PHONES = 8, PHONE = 9, PROFILE = 10;
    private static final String VIEW = "(SELECT _id, display_name, lookup, starred, is_user_profile,"
            + " CASE WHEN data15 IS NULL THEN NULL ELSE _id END AS photo_id,"
            + " CASE WHEN data15 IS NULL THEN NULL ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END AS photo_uri,"
            + " EXISTS (SELECT 1 FROM phones WHERE contact_id = contacts._id) AS has_phone_number FROM contacts)";
    private SQLiteDatabase db;

    static {
        String[] patterns = {"contacts", "contacts/#", "contacts/filter/*", "contacts/lookup/*", "contacts/lookup/*/#",
                "contacts/#/photo", "contacts/#/display_photo", "phone_lookup/*", "data/phones", "data/phones/#", "profile"};
        for (int i = 0; i < patterns.length; i++) {
            paths.addURI("com.android.contacts", patterns[i], i);
        }
    }

    @Override
    public boolean onCreate() {
        // Both tables live in an in-memory SQLite database, so contacts last only as long as this
        // provider, whereas Android's contacts provider keeps them on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT,"
                + " starred INTEGER DEFAULT 0, is_user_profile INTEGER DEFAULT 0, data15 BLOB)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT, digits TEXT)");
        return true;
    }

    private static String digits(String number) {
        return number.replaceAll("[^0-9+*#]", "");
    }

    private static String and(String selection, String where) {
        return selection == null ? where : "(" + selection + ") AND " + where;
    }

    private static String[] plus(String[] args, String arg) {
        String[] all = new String[args == null ? 1 : args.length + 1];
        if (args != null) {
            System.arraycopy(args, 0, all, 0, args.length);
        }
        all[all.length - 1] = arg;
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String table = VIEW;
        String segment = uri.getLastPathSegment();
        switch (paths.match(uri)) {
            case CONTACT:
                selection = and(selection, "_id = ?");
                args = plus(args, segment);
                break;
            case FILTER:
                selection = and(selection, "(display_name LIKE ? OR _id IN (SELECT contact_id FROM phones WHERE digits LIKE ?))");
                // a name without digits matches no number
                args = plus(plus(args, segment + "%"), digits(segment).isEmpty() ? "-" : digits(segment) + "%");
                break;
            case LOOKUP:
            case LOOKUP_ID:
                selection = and(selection, "lookup = ?");
                args = plus(args, uri.getPathSegments().get(2));
                break;
            case PHOTO:
                table = "contacts";
                projection = new String[] {"data15"};
                selection = "_id = ? AND data15 NOT NULL";
                args = new String[] {uri.getPathSegments().get(1)};
                break;
            case PHONE_LOOKUP:
                // Only numbers whose kept digits equal the looked-up digits exactly match here,
                // whereas Android's phone lookup matches numbers loosely, for example across
                // country-code differences.
                selection = and(selection, "_id IN (SELECT contact_id FROM phones WHERE digits = ?)");
                args = plus(args, digits(segment));
                break;
            case PHONE:
                selection = and(selection, "_id = ?");
                args = plus(args, segment);
                // fall through
            case PHONES:
                table = "phones";
                break;
            case PROFILE:
                selection = and(selection, "is_user_profile = 1");
                break;
            case CONTACTS:
                break;
            default:
                return null;
        }
        Cursor cursor = db.query(table, projection, selection, args, null, null,
                sort == null ? null : sort.replace("COLLATE LOCALIZED", ""));
        cursor.setNotificationUri(getContext().getContentResolver(), Contacts.CONTENT_URI);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int path = paths.match(uri);
        Cursor cursor = path == PHOTO || path == DISPLAY_PHOTO ? query(Uri.parse("content://com.android.contacts/contacts/"
                + uri.getPathSegments().get(1) + "/photo"), null, null, null, null) : null;
        if (cursor == null || !cursor.moveToFirst()) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            File file = File.createTempFile("photo", ".jpg", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(cursor.getBlob(0));
            out.close();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        } finally {
            cursor.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = paths.match(uri) == PHONES ? "phones" : "contacts";
        if (table.equals("phones")) {
            values.put("digits", digits(values.getAsString("data1")));
        }
        long id = db.insert(table, null, values);
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    // starred and the other contact columns, on contacts or contacts/<id>
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (paths.match(uri) == CONTACT) {
            selection = and(selection, "_id = ?");
            args = plus(args, uri.getLastPathSegment());
        }
        int count = db.update("contacts", values, selection, args);
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes nothing and returns zero for every uri, unlike Android's contacts provider,
        // which removes the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any uri, unlike Android's contacts provider, which reports a type
        // for each of its paths.
        return null;
    }
}
