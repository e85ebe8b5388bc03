/*
 * Tests that call CallLogStore directly, one area per test: paging and deleting call logs, message
 * unread counts, conversation history and deletion, failed message detection, group records and
 * flags, and presence upserts. setUp() saves the username "me" in the MobileDialer preferences
 * before getting the store, and the group test lists "me" among the members it passes in. Cursors
 * are read and closed in place, usually through count(). The helper message() builds each
 * MessageItem and routes it to the direct or group insert path according to its group id.
 */
package com.elvalio.itelmobiledialer.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.MessageItem;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogStoreTest {
    private CallLogStore store;

    @Before
    public void setUp() {
        // commit() writes synchronously, so the username is in the preferences before the store
        // instance is obtained on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("username", "me").commit();
        store = CallLogStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private static int count(Cursor cursor) {
        // The count is read before close(), because a closed cursor can no longer report it.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private MessageItem message(String number, String group, String text, long time, int direction, int status, int read) {
        MessageItem item = new MessageItem();
        item.number = number;
        item.groupId = group;
        item.content = text;
        item.time = time;
        item.direction = direction;
        item.status = status;
        item.read = read;
        // The call id comes from the time, so the message at time 1 carries "c1", which the
        // failed-message test reads back.
        item.callId = "c" + time;
        // An empty group id selects a direct message, and any other id selects a group message; a
        // null group id would throw here.
        if (group.length() == 0) {
            store.insertMessage(item);
        } else {
            store.insertGroupMessage(item);
        }
        return item;
    }

    @Test
    public void callLogPagesNewestFirstAndDeletesWhatEachCallerMeans() {
        for (int i = 0; i < 6; i++) {
            // The rows are numbers 100 to 105 with types 0, 1, 2, 3, 0, 1, times 1000 to 1005 and
            // durations 60 to 65.
            store.addCallLog("10" + i, i % 4, 1000 + i, 60 + i);
        }
        Cursor page = store.getCallLogs(4);
        // The limit of 4 takes the newest rows, so the first row is 105 with duration 65.
        assertEquals(4, page.getCount());
        page.moveToFirst();
        assertEquals("105", page.getString(page.getColumnIndex("number")));
        assertEquals("65", page.getString(page.getColumnIndex("duration")));
        String newest = page.getString(page.getColumnIndex("_id"));
        page.moveToNext();
        String ids = newest + "," + page.getString(page.getColumnIndex("_id"));
        page.close();
        // The VOIP list holds every type except 3 (five rows), and the call-through list holds
        // only the type 3 row, 103.
        assertEquals(5, count(store.getVoipCallLogs(50)));
        assertEquals(1, count(store.getCallThroughLogs(50)));

        // An empty id list deletes nothing.
        store.deleteCallLogs("");
        assertEquals(6, count(store.getCallLogs(50)));
        // A comma-separated list of _id values deletes those rows, here 105 and 104, which leaves
        // four.
        store.deleteCallLogs(ids);
        assertEquals(4, count(store.getCallLogs(50)));
        // Of 100, 101, 102 and 103 only the type 3 row survives, since the call-through list still
        // holds one row.
        store.deleteAllListCallLogs();
        assertEquals(1, count(store.getCallLogs(50)));
        assertEquals(1, count(store.getCallThroughLogs(50)));
        store.deleteAllCallLogs();
        assertEquals(0, count(store.getCallLogs(50)));
    }

    @Test
    public void unreadCountsFollowInsertAndRead() {
        // Number 200 gets two unread direct messages and one unread message in g1, while 201's
        // message is already read.
        message("200", "", "a", 1, 1, 200, 0);
        message("200", "", "b", 2, 1, 200, 0);
        message("201", "", "c", 3, 1, 200, 1);
        message("200", "g1", "d", 4, 1, 200, 0);
        // Only 200's direct messages count toward its unread total of 2; the group message counts
        // toward g1's total instead.
        assertEquals(2, store.getUnreadCount("200"));
        assertEquals(2, store.getUnreadMessageCount("200"));
        assertEquals(0, store.getUnreadCount("201"));
        assertEquals(1, store.getGroupUnreadCount("g1"));
        assertEquals(1, store.getUnreadGroupMessageCount("g1"));
        store.markMessagesRead("200");
        store.markGroupMessagesRead("g1");
        assertEquals(0, store.getUnreadCount("200"));
        assertEquals(0, store.getGroupUnreadCount("g1"));
    }

    @Test
    public void conversationsPageAndDelete() {
        message("200", "", "one", 1, 1, 200, 1);
        message("200", "", "two", 2, 0, 200, 1);
        message("200", "", "three", 3, 1, 200, 1);
        message("201", "", "hi", 4, 1, 200, 1);
        message("202", "g1", "group", 5, 1, 200, 1);

        // With a limit of 2, the newest two messages come back oldest first, so "two" leads; its
        // messagetype of 0 matches its direction of 0.
        Cursor chat = store.getMessages("200", 2);
        assertEquals(2, chat.getCount());
        chat.moveToFirst();
        assertEquals("two", chat.getString(chat.getColumnIndex("messagecontent")));
        assertEquals(0, chat.getInt(chat.getColumnIndex("messagetype")));
        chat.close();

        // History has one row per conversation (g1, 201 and 200), newest first, and each row
        // carries that conversation's latest message.
        Cursor history = store.getHistory("", 50);
        assertEquals(3, history.getCount());
        history.moveToFirst();
        assertEquals("g1", history.getString(history.getColumnIndex("groupid")));
        history.moveToLast();
        assertEquals("three", history.getString(history.getColumnIndex("messagecontent")));
        // A direct conversation's row has a null groupid.
        assertNull(history.getString(history.getColumnIndex("groupid")));
        history.close();
        // The text filter keeps only the conversation whose message matches "hi".
        assertEquals(1, count(store.getHistory("hi", 50)));

        // A message is deleted by number and time; here the one at time 3 is removed.
        store.deleteMessage("200", 3);
        assertEquals(2, count(store.getMessages("200", 50)));
        store.deleteGroupMessage("g1", 5);
        assertEquals(0, count(store.getGroupMessages("g1", 50)));
        // An empty list deletes nothing, so 200 keeps two messages and 201 keeps one.
        store.deleteMessages("");
        assertEquals(3, count(store.getMessages("200", 50)) + count(store.getMessages("201", 50)));
        // A list can mix numbers and group ids; removing 200 and g1 leaves only 201 in the
        // history.
        store.deleteMessages("200,g1");
        assertEquals(1, count(store.getHistory(null, 50)));
        store.deleteAllMessages();
        assertEquals(0, count(store.getHistory(null, 50)));
    }

    @Test
    public void failedMessagesAreTheUnansweredOnes() {
        // All three messages are outgoing with status -1 until an update matches them by number
        // and content.
        message("300", "", "lost", 1, 0, -1, 1);
        message("300", "", "sent", 2, 0, -1, 1);
        message("300", "", "pending", 3, 0, -1, 1);
        // "lost" gets status 404 and "sent" gets 200, while "pending" stays at -1.
        store.updateMessageStatus("300", 404, "lost");
        store.updateMessageStatus("300", 200, "sent");
        Cursor failed = store.getFailedMessages("300");
        // Only the 404 message counts as failed; the pending one does not yet.
        assertEquals(1, failed.getCount());
        failed.moveToFirst();
        assertEquals("lost", failed.getString(failed.getColumnIndex("messagecontent")));
        // The date column holds the time and callerid holds the call id, so time 1 gives "c1".
        assertEquals(1, failed.getLong(failed.getColumnIndex("date")));
        assertEquals("c1", failed.getString(failed.getColumnIndex("callerid")));
        failed.close();
        store.prepareShutdown();
        // After prepareShutdown the still-pending message is reported as failed too, which gives
        // 2.
        assertEquals(2, count(store.getFailedMessages("300")));
    }

    @Test
    public void groupFlagsAndMembership() {
        // Members are separated by semicolons; g1 lists "me" first and reports owner and admin
        // flags of 1, while g2 lists it second and reports an owner flag of 0.
        store.createGroup("g1", "Team", "me;400;401", 3);
        store.createGroup("g2", "Other", "400;me", 2);
        assertTrue(store.groupExists("g1"));
        assertFalse(store.groupExists("g3"));
        assertEquals("Team", store.getGroupName("g1"));
        assertEquals(1, store.getOwnerFlag("g1"));
        assertEquals(1, store.getAdminFlag("g1"));
        assertEquals(0, store.getOwnerFlag("g2"));
        // A null group id yields 0 for the flags instead of failing.
        assertEquals(0, store.getOwnerFlag(null));
        assertEquals(0, store.getActiveFlag(null));

        // add and remove take member lists, and rename takes the new name in the same argument.
        store.updateGroupInfo("g1", "402;403", "add", 2, 5);
        store.updateGroupInfo("g1", "400", "remove", 1, 4);
        store.updateGroupInfo("g1", "Team 2", "rename", 0, 4);
        String[] members = store.getGroupMembers("g1");
        // Sorting makes the check independent of the order the store returns members in.
        Arrays.sort(members);
        assertArrayEquals(new String[] {"401", "402", "403", "me"}, members);
        assertEquals("Team 2", store.getGroupName("g1"));
        assertEquals(1, store.getActiveFlag("g1"));
        // When "me" leaves, both the active and membership flags drop to 0.
        store.updateGroupInfo("g1", "me", "leave", 1, 3);
        assertEquals(0, store.getActiveFlag("g1"));
        assertEquals(0, store.getMembershipFlag("g1"));

        store.setGroupPictureHash("g2", "abc");
        assertEquals("abc", store.getGroupPictureHash("g2"));
        // A notice is stored as a group message with messagetype 2 and does not add to the unread
        // count.
        store.insertGroupNotice("n1", "g2", "Group has been created");
        Cursor notice = store.getGroupMessages("g2", 50);
        notice.moveToFirst();
        assertEquals(2, notice.getInt(notice.getColumnIndex("messagetype")));
        notice.close();
        assertEquals(0, store.getGroupUnreadCount("g2"));
    }

    @Test
    public void presenceIsUpserted() {
        store.updatePresence("500", 1, "hello");
        // A second update for 500 replaces its row instead of adding one, so there are two rows in
        // total.
        store.updatePresence("500", 2, "busy now");
        store.updatePresence("501", 3, null);
        Cursor all = store.getPresence();
        assertEquals(2, all.getCount());
        all.close();
        assertEquals(2, store.getPresenceStatus("500"));
        // Status 2 reads as offline (0) and status 1 as online (1); a null number gives status 0.
        assertEquals(0, store.getOnlineState("500"));
        assertEquals(0, store.getPresenceStatus(null));
        store.updatePresence("500", 1, "back");
        assertEquals(1, store.getOnlineState("500"));

        // A list lookup returns a row for each number, 500 first; 999 was never stored, yet its
        // row reads state 0.
        Cursor members = store.getPresence(new String[] {"500", "999"});
        members.moveToFirst();
        assertEquals("back", members.getString(members.getColumnIndex("presencenote")));
        members.moveToNext();
        assertEquals(0, members.getInt(members.getColumnIndex("presencestate")));
        members.close();
    }
}
