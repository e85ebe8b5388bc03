/*
 * A singleton SQLite helper over one database file, with query and write methods per table.
 * Call-log writes, and message inserts, time deletes, status and read updates, notify a content
 * Uri. The call-log cursors register for their Uri, so loaders reload after each change. stringFor
 * and intFor run one-argument scalar queries, and marks builds placeholder lists for IN clauses.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.data.MessageItem;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DialerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

// The app's own database: call log, messages, groups, presence and recent numbers.
// Call-log type: 0 out, 1 in, 2 missed, 3 call-through; duration in seconds.
// messagetype: 0 sent, 1 received, 2 group notice; deliverystatus: -1 pending, 200 delivered,
// 404 failed, 1000 receiving. presencestate: 1 online, 2 busy, 3 away, 4 offline.
public final class CallLogStore extends SQLiteOpenHelper {
    private static CallLogStore instance;
    private final Context context;

    private CallLogStore(Context context) {
        // SQLiteOpenHelper runs onCreate the first time this version-1 file is opened.
        super(context, "mobiledialer.db", null, 1);
        this.context = context;
    }

    public static synchronized CallLogStore getInstance(Context context) {
        // Holding the application context, not the caller's, keeps the singleton from pinning a
        // short-lived activity.
        Context app = context.getApplicationContext();
        // Created lazily and replaced when handed a different application context. synchronized
        // stops two threads from each building one.
        if (instance == null || instance.context != app) {
            instance = new CallLogStore(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // messages and groupmessages share these columns (groupmessages adds groupid), so
        // values(MessageItem) fits both.
        String message = "_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, messagecontent TEXT, messagetype INTEGER,"
                + " date INTEGER, deliverystatus INTEGER, callerid TEXT, read INTEGER";
        // duration is TEXT; addCallLog writes it as String.valueOf(duration).
        db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration TEXT, type INTEGER)");
        db.execSQL("CREATE TABLE messages (" + message + ")");
        db.execSQL("CREATE TABLE groupmessages (" + message + ", groupid TEXT)");
        // groupid as primary key lets createGroup's CONFLICT_REPLACE overwrite an existing group
        // row.
        db.execSQL("CREATE TABLE chatgroups (groupid TEXT PRIMARY KEY, name TEXT, owner INTEGER, active INTEGER, pichash TEXT)");
        // The UNIQUE pair makes addMembers' CONFLICT_IGNORE skip numbers already in the group.
        db.execSQL("CREATE TABLE groupmembers (groupid TEXT, number TEXT, UNIQUE (groupid, number))");
        db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT,"
                + " presencestate INTEGER, presencenote TEXT)");
        // number as primary key lets addNumber replace the row, so adding a number again only
        // refreshes its date.
        db.execSQL("CREATE TABLE recent (number TEXT PRIMARY KEY, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * For example, 3 gives "?,?,?", so each value is bound separately rather than written into the
     * SQL.
     */
    private static String marks(int count) {
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    /**
     * Returns column 0 of the first row, or null when no row matches. The finally block closes the
     * cursor even if reading throws.
     */
    private String stringFor(String sql, String arg) {
        // A null argument can't be bound by rawQuery, so it returns null before querying.
        if (arg == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] {arg});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // 0 when arg is null or no row matches
    private int intFor(String sql, String arg) {
        // A NULL column also reads as 0, since getString returns null. Non-numeric text would make
        // parseInt throw.
        String value = stringFor(sql, arg);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private String username() {
        // The saved username is compared with member numbers to set a group's owner and active
        // flags.
        return context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("username", "");
    }

    public String formatNumber(String number) {
        // isAppContact formats each contact number with this before looking it up in presence.
        return DialerUtils.formatNumber(number, null);
    }

    // ---- call log

    public void addCallLog(String number, int type, long date, long duration) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("type", type);
        values.put("date", date);
        values.put("duration", String.valueOf(duration));
        getWritableDatabase().insert("calllog", null, values);
        // Notifies CALLLOG_URI, so the open call-log cursors see the new row.
        callLogsChanged();
    }

    // the call-log loaders' cursors watch this Uri and reload when it is notified
    private static final Uri CALLLOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calllog");

    private void callLogsChanged() {
        context.getContentResolver().notifyChange(CALLLOG_URI, null);
    }

    private Cursor callLogs(String where, int limit) {
        // All columns, newest first, at most limit rows; a limit of 100 returns the newest 100.
        Cursor cursor = getReadableDatabase().query("calllog", null, where, null, null, null, "date DESC", String.valueOf(limit));
        // Ties the cursor to CALLLOG_URI. callLogsChanged's notifyChange on that Uri reaches
        // observers registered on the cursor.
        cursor.setNotificationUri(context.getContentResolver(), CALLLOG_URI);
        return cursor;
    }

    public Cursor getCallLogs(int limit) {
        return callLogs(null, limit);
    }

    public Cursor getVoipCallLogs(int limit) {
        // Types 0–2 only: out, in and missed.
        return callLogs("type < 3", limit);
    }

    public Cursor getCallThroughLogs(int limit) {
        return callLogs("type = 3", limit);
    }

    // ids: comma-joined _ids; "" deletes nothing
    public void deleteCallLogs(String ids) {
        // "".split(",") would give one empty id, so empty input skips the delete; listeners are
        // notified either way. For example, "4,9" binds 4 and 9 to _id IN (?,?).
        if (ids.length() != 0) {
            String[] args = ids.split(",");
            getWritableDatabase().delete("calllog", "_id IN (" + marks(args.length) + ")", args);
        }
        callLogsChanged();
    }

    public void deleteAllCallLogs() {
        getWritableDatabase().delete("calllog", null, null);
        callLogsChanged();
    }

    // the VoIP list: everything but call-through rows
    public void deleteAllListCallLogs() {
        getWritableDatabase().delete("calllog", "type < 3", null);
        callLogsChanged();
    }

    public void addNumber(String number) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", System.currentTimeMillis());
        // The replace drops the old row, so each number appears once with the time it was last
        // added.
        getWritableDatabase().insertWithOnConflict("recent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---- messages

    // the open chat's cursor watches this Uri and reloads when messages are added or deleted
    public static final Uri MESSAGES_URI = Uri.parse("content://com.elvalio.itelmobiledialer/messages");

    private void messagesChanged() {
        context.getContentResolver().notifyChange(MESSAGES_URI, null);
    }

    /**
     * direction goes to messagetype and status to deliverystatus. groupId is left out here, and
     * insertGroupMessage adds it.
     */
    private static ContentValues values(MessageItem item) {
        ContentValues values = new ContentValues();
        values.put("number", item.number);
        values.put("messagecontent", item.content);
        values.put("messagetype", item.direction);
        values.put("date", item.time);
        values.put("deliverystatus", item.status);
        values.put("callerid", item.callId);
        values.put("read", item.read);
        return values;
    }

    public void insertMessage(MessageItem item) {
        getWritableDatabase().insert("messages", null, values(item));
        messagesChanged();
    }

    public void insertGroupMessage(MessageItem item) {
        ContentValues values = values(item);
        values.put("groupid", item.groupId);
        getWritableDatabase().insert("groupmessages", null, values);
        messagesChanged();
    }

    public void insertGroupNotice(String callId, String groupId, String text) {
        // Written as delivered (200) and already read, so the notice doesn't raise
        // getGroupUnreadCount. Its number is empty and messagetype is 2.
        MessageItem item = new MessageItem();
        item.number = "";
        item.content = text;
        item.direction = 2;
        item.time = System.currentTimeMillis();
        item.status = 200;
        item.callId = callId;
        item.read = 1;
        item.groupId = groupId;
        insertGroupMessage(item);
    }

    // the delivery status of the messages with this peer or group and text
    public void updateMessageStatus(String caller, int status, String message) {
        ContentValues values = new ContentValues();
        values.put("deliverystatus", status);
        String[] args = {caller, message};
        // caller is matched as number in messages and as groupid in groupmessages. The + evaluates
        // both updates, and listeners hear only when at least one row changed.
        if (getWritableDatabase().update("messages", values, "number = ? AND messagecontent = ?", args)
                + getWritableDatabase().update("groupmessages", values, "groupid = ? AND messagecontent = ?", args) > 0)
            messagesChanged();
    }

    /**
     * Sent (type 0) messages to from that are at 404, oldest first, including rows prepareShutdown
     * marked.
     */
    public Cursor getFailedMessages(String from) {
        return getReadableDatabase().query("messages", new String[] {"date", "messagecontent", "callerid"},
                "number = ? AND messagetype = 0 AND deliverystatus = 404", new String[] {from}, null, null, "date");
    }

    // the newest `limit` messages of a conversation, oldest first
    public Cursor getMessages(String number, int limit) {
        // The inner query takes the newest limit rows and the outer one re-sorts them ascending.
        // For example, 120 messages with limit 50 give messages 71–120 in time order.
        return getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM messages WHERE number = ? ORDER BY date DESC LIMIT ?)"
                + " ORDER BY date", new String[] {number, String.valueOf(limit)});
    }

    public Cursor getGroupMessages(String groupId, int limit) {
        return getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM groupmessages WHERE groupid = ? ORDER BY date DESC LIMIT ?)"
                + " ORDER BY date", new String[] {groupId, String.valueOf(limit)});
    }

    // the last message of each conversation whose number or text contains search, newest first;
    // groupid is NULL on one-to-one rows
    public Cursor getHistory(String search, int limit) {
        // null search becomes "%%", which matches any non-null number or text. A % or _ typed in
        // search acts as a wildcard.
        String like = "%" + (search == null ? "" : search) + "%";
        // Group rows get negated _ids so they can't collide with one-to-one ids in the same
        // cursor. SQLite takes the bare columns beside a lone MAX(date) from the row holding that
        // max, so each conversation shows its newest message.
        return getReadableDatabase().rawQuery("SELECT * FROM (SELECT _id, number, messagecontent, messagetype, MAX(date) AS date,"
                + " deliverystatus, NULL AS groupid FROM messages GROUP BY number UNION ALL SELECT -_id, number, messagecontent,"
                + " messagetype, MAX(date), deliverystatus, groupid FROM groupmessages GROUP BY groupid)"
                + " WHERE number LIKE ? OR messagecontent LIKE ? ORDER BY date DESC LIMIT ?",
                new String[] {like, like, String.valueOf(limit)});
    }

    public int getUnreadCount(String number) {
        // A null number gives 0 through intFor.
        return intFor("SELECT COUNT(*) FROM messages WHERE read = 0 AND number = ?", number);
    }

    public int getUnreadMessageCount(String number) {
        return getUnreadCount(number);
    }

    public int getGroupUnreadCount(String groupId) {
        return intFor("SELECT COUNT(*) FROM groupmessages WHERE read = 0 AND groupid = ?", groupId);
    }

    public int getUnreadGroupMessageCount(String groupId) {
        return getGroupUnreadCount(groupId);
    }

    public void markMessagesRead(String number) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // Notifies only when unread rows existed, so reopening a read chat doesn't trigger a
        // reload.
        if (getWritableDatabase().update("messages", values, "read = 0 AND number = ?", new String[] {number}) > 0)
            messagesChanged();
    }

    public void markGroupMessagesRead(String groupId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        if (getWritableDatabase().update("groupmessages", values, "read = 0 AND groupid = ?", new String[] {groupId}) > 0)
            messagesChanged();
    }

    // key: the peer's number or the message text
    public void deleteMessage(String key, long time) {
        // Every row at that exact time whose number or text equals key is deleted.
        getWritableDatabase().delete("messages", "date = ? AND (number = ? OR messagecontent = ?)",
                new String[] {String.valueOf(time), key, key});
        messagesChanged();
    }

    public void deleteGroupMessage(String groupId, long time) {
        getWritableDatabase().delete("groupmessages", "groupid = ? AND date = ?", new String[] {groupId, String.valueOf(time)});
        messagesChanged();
    }

    // keys: comma-joined conversation keys (numbers and group ids); "" deletes nothing
    public void deleteMessages(String keys) {
        if (keys.length() != 0) {
            // Each key is tried both as a number in messages and as a group id in groupmessages.
            // For example, "a,b" binds a and b to both IN lists.
            String[] args = keys.split(",");
            getWritableDatabase().delete("messages", "number IN (" + marks(args.length) + ")", args);
            getWritableDatabase().delete("groupmessages", "groupid IN (" + marks(args.length) + ")", args);
        }
    }

    public void deleteAllMessages() {
        getWritableDatabase().delete("messages", null, null);
        getWritableDatabase().delete("groupmessages", null, null);
    }

    // messages still pending get no answer after this: they count as failed and are resent later
    public void prepareShutdown() {
        ContentValues values = new ContentValues();
        values.put("deliverystatus", 404);
        // Only sent rows still at -1 change; received rows keep their status.
        getWritableDatabase().update("messages", values, "messagetype = 0 AND deliverystatus = -1", null);
    }

    // ---- groups

    public boolean groupExists(String groupId) {
        // A null or unknown id reads as missing, since intFor returns 0.
        return intFor("SELECT COUNT(*) FROM chatgroups WHERE groupid = ?", groupId) > 0;
    }

    private void addMembers(String groupId, String[] numbers) {
        for (int i = 0; i < numbers.length; i++) {
            // Empty entries, such as the middle one of "a;;b" or an empty list, are skipped.
            if (numbers[i].length() != 0) {
                ContentValues values = new ContentValues();
                values.put("groupid", groupId);
                values.put("number", numbers[i]);
                getWritableDatabase().insertWithOnConflict("groupmembers", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    // members: ';'-joined numbers, the creator first; this user owns the group when it is the creator
    public void createGroup(String groupId, String name, String members, int count) {
        // The first ';' entry decides ownership: owner is 1 only when it equals the saved
        // username.
        String[] numbers = members.split(";");
        ContentValues values = new ContentValues();
        values.put("groupid", groupId);
        values.put("name", name);
        values.put("owner", numbers[0].equals(username()) ? 1 : 0);
        values.put("active", 1);
        // Replaces any existing group row with a fresh active one, dropping its old picture hash.
        getWritableDatabase().insertWithOnConflict("chatgroups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Old members are cleared before adding, so a group created again keeps only the numbers
        // now listed.
        getWritableDatabase().delete("groupmembers", "groupid = ?", new String[] {groupId});
        addMembers(groupId, numbers);
    }

    // updateType "add" or "remove"/"leave" with ';'-joined numbers, or "rename" with the new name;
    // this user being removed or leaving makes the group inactive
    public void updateGroupInfo(String groupId, String affectedMembers, String updateType, int affected, int count) {
        String[] numbers = affectedMembers.split(";");
        ContentValues values = new ContentValues();
        if (updateType.equals("add")) {
            addMembers(groupId, numbers);
        } else if (updateType.equals("rename")) {
            // For "rename", affectedMembers holds the new name, and its split result goes unused.
            values.put("name", affectedMembers);
        } else {
            // Any type other than add or rename removes the listed numbers one by one.
            for (int i = 0; i < numbers.length; i++) {
                getWritableDatabase().delete("groupmembers", "groupid = ? AND number = ?", new String[] {groupId, numbers[i]});
            }
            if (Arrays.asList(numbers).contains(username())) {
                values.put("active", 0);
            }
        }
        // update can't take an empty ContentValues, so add, or a removal that excludes this user,
        // writes nothing to chatgroups.
        if (values.size() != 0) {
            getWritableDatabase().update("chatgroups", values, "groupid = ?", new String[] {groupId});
        }
    }

    public String getGroupName(String groupId) {
        return stringFor("SELECT name FROM chatgroups WHERE groupid = ?", groupId);
    }

    public String[] getGroupMembers(String groupId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT number FROM groupmembers WHERE groupid = ?", new String[] {groupId});
        // The array is sized by getCount and filled in cursor order; a group with no members gives
        // an empty array.
        String[] numbers = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            numbers[i] = cursor.getString(0);
        }
        cursor.close();
        return numbers;
    }

    public int getOwnerFlag(String groupId) {
        // 1 for owner, 0 otherwise, or when the group is unknown.
        return intFor("SELECT owner FROM chatgroups WHERE groupid = ?", groupId);
    }

    public int getAdminFlag(String groupId) {
        return getOwnerFlag(groupId);
    }

    public int getActiveFlag(String groupId) {
        // 1 while active, 0 after this user left or was removed, or when the group is unknown.
        return intFor("SELECT active FROM chatgroups WHERE groupid = ?", groupId);
    }

    public int getMembershipFlag(String groupId) {
        return getActiveFlag(groupId);
    }

    public String getGroupPictureHash(String groupId) {
        // null when the group is unknown or has no hash.
        return stringFor("SELECT pichash FROM chatgroups WHERE groupid = ?", groupId);
    }

    public void setGroupPictureHash(String groupId, String hash) {
        ContentValues values = new ContentValues();
        values.put("pichash", hash);
        // An unknown groupid matches no row, so nothing is written.
        getWritableDatabase().update("chatgroups", values, "groupid = ?", new String[] {groupId});
    }

    // ---- presence

    // the people picker's cursor watches this Uri and reloads when a presence changes
    public static final Uri PRESENCE_URI = Uri.parse("content://com.elvalio.itelmobiledialer/presence");

    public void updatePresence(String number, int state, String note) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        // The contact name is resolved on every update, so getPresence can sort by current names.
        values.put("name", ContactUtils.getContactName(context, number));
        values.put("presencestate", state);
        values.put("presencenote", note);
        // Update first and insert only when no row matched, keeping one row per number.
        if (getWritableDatabase().update("presence", values, "number = ?", new String[] {number}) == 0) {
            getWritableDatabase().insert("presence", null, values);
        }
        context.getContentResolver().notifyChange(PRESENCE_URI, null);
    }

    public Cursor getPresence() {
        return getReadableDatabase().query("presence", null, null, null, null, null, "name, number");
    }

    // one row per number, state 0 and no note where nothing is known
    public Cursor getPresence(String[] numbers) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "number", "name", "presencestate", "presencenote"});
        for (int i = 0; i < numbers.length; i++) {
            // _id is the index in numbers (0, 1, …), so numbers absent from presence still get a
            // row, in the order given.
            cursor.addRow(new Object[] {i, numbers[i], ContactUtils.getContactName(context, numbers[i]),
                    getPresenceStatus(numbers[i]), stringFor("SELECT presencenote FROM presence WHERE number = ?", numbers[i])});
        }
        return cursor;
    }

    public int getPresenceStatus(String number) {
        return intFor("SELECT presencestate FROM presence WHERE number = ?", number);
    }

    // 1 when online
    public int getOnlineState(String number) {
        return getPresenceStatus(number) == 1 ? 1 : 0;
    }

    // whether one of the contact's numbers is a user of the app (one whose presence is known)
    public boolean isAppContact(String lookupKey) {
        // Resolves the lookup key to a contact _id and then checks each number, formatted, against
        // presence. It returns on the first match; an unresolved key gives no numbers and false.
        String id = ContactUtils.first(context, Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey), Contacts._ID, null, null);
        ArrayList numbers = id == null ? new ArrayList() : ContactUtils.getPhoneNumbers(context, id);
        for (int i = 0; i < numbers.size(); i++) {
            if (intFor("SELECT COUNT(*) FROM presence WHERE number = ?", formatNumber((String) numbers.get(i))) > 0) {
                return true;
            }
        }
        return false;
    }
}
