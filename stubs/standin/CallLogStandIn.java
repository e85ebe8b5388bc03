package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

// Stands in for Android's call-log provider (authority call_log, path calls[/<id>]), which
// Robolectric lacks: the calls table (number, date, duration, type) kept in SQLite; every change
// notifies content://call_log/calls.
public class CallLogStandIn extends ContentProvider {
    static final Uri CALLS = Uri.parse("content://call_log/calls");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives in an in-memory SQLite database, so rows last only as long as this
        // provider, whereas Android's call log keeps them on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
        return true;
    }

    // calls/<id> narrows to that row; its id is the last argument
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, String[] args) {
        if (uri.getPathSegments().size() < 2) {
            return args;
        }
        String[] all = new String[args == null ? 1 : args.length + 1];
        if (args != null) {
            System.arraycopy(args, 0, all, 0, args.length);
        }
        all[all.length - 1] = uri.getLastPathSegment();
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        Cursor cursor = db.query("calls", projection, where(uri, selection), args(uri, args), null, null, sort);
        cursor.setNotificationUri(getContext().getContentResolver(), CALLS);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("calls", null, values);
        getContext().getContentResolver().notifyChange(CALLS, null);
        return Uri.withAppendedPath(CALLS, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = db.update("calls", values, where(uri, selection), args(uri, args));
        getContext().getContentResolver().notifyChange(CALLS, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete("calls", where(uri, selection), args(uri, args));
        getContext().getContentResolver().notifyChange(CALLS, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any uri, unlike Android's call log, which reports its calls
        // directory and item types.
        return null;
    }
}
