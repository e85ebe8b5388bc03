/*
 * Robolectric tests of the Messages tab, whose history list is built from CallLogStore rows, with
 * a running service and backend behind it. setUp starts both, seeds one group message and two
 * one-to-one messages at known times, and opens IMSFragmentActivity. Tests read rows by building
 * them through the list adapter; text turns any hidden field into "-" so that each assertion can
 * join a row's fields into one string. Arriving messages, downloads and the status page go through
 * the backend, and the tests poll with TestBackend.idle until the list catches up.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestBackend;
import com.elvalio.itelmobiledialer.data.MessageItem;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The Messages tab on rows in CallLogStore: history rows, search, delete, chats, a new group and the status page.
@RunWith(RobolectricTestRunner.class)
public class ImsTabTest {
    final Context app = RuntimeEnvironment.getApplication();
    final CallLogStore store = CallLogStore.getInstance(app);
    ServiceController<DialerService> service;
    IMSFragmentActivity tab;

    // The status page needs the SIPProvider that the registered service makes.
    static ServiceController<DialerService> startService() throws Exception {
        TestBackend.start();
        // Registration is awaited before the service is returned, so tests start with a registered
        // dialer.
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
        TestBackend.await("update_display_status=Registered");
        return service;
    }

    /**
     * type is stored as the message direction; a null group sends the row to insertMessage, and
     * any other value to insertGroupMessage.
     */
    static void message(CallLogStore store, String number, String text, int type, long date, int status, int read, String group) {
        MessageItem m = new MessageItem();
        m.number = number;
        m.content = text;
        m.direction = type;
        m.time = date;
        m.status = status;
        m.read = read;
        m.groupId = group;
        if (group == null) {
            store.insertMessage(m);
        } else {
            store.insertGroupMessage(m);
        }
    }

    @Before
    public void setUp() throws Exception {
        service = startService();
        long now = System.currentTimeMillis();
        // The rows sort newest first: the group message (now), dan's file (one second older,
        // already read), then bob's "hi :)".
        store.createGroup("g1", "Team", "alice;bob;carl", 3);
        message(store, "bob", "hello team", 1, now, 200, 0, "g1");
        message(store, "dan", "[file]:http://h/a.jpg", 0, now - 1000, 200, 1, null);
        // 129,600,000 ms is 36 hours after the epoch, noon on 2 January 1970 in UTC, which gives
        // bob's row the "02, Jan 1970" header.
        message(store, "bob", "hi :)", 1, 129600000L, 200, 0, null);
        tab = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        TestBackend.stop();
    }

    void idle() {
        // Five rounds of draining the main looper with 20 ms pauses in between give background
        // work time to post its results.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TestBackend.pause(20);
        }
    }

    ListView list() {
        return (ListView) tab.firstPageFragment.getView().findViewById(R.id.ims_history);
    }

    View row(int position) {
        // Each call builds a fresh row view for the position, so nothing is reused from earlier
        // calls.
        return list().getAdapter().getView(position, null, list());
    }

    static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // Hidden fields read as "-", for example a read row's unread badge.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    @Test
    public void rowsBadgesAndSearch() {
        assertEquals(3, list().getCount());
        View group = row(0);
        // The group row shows the Today header, the name, the member count, the last text and one
        // unread message.
        assertEquals("Today Team 3 Participants hello team 1", text(group, R.id.pcl_header) + " " + text(group, R.id.pcl_name)
                + " " + text(group, R.id.pcl_number) + " " + text(group, R.id.pcl_duration) + " " + text(group, R.id.notification));
        View file = row(1);
        // dan's row shares today's date with the row above and shows no header.
        assertEquals(View.GONE, file.findViewById(R.id.header).getVisibility());
        // A "[file]:" link is shown as "File sent", and the badge is hidden because the row was
        // inserted as read.
        assertEquals("dan Unknown File sent -", text(file, R.id.pcl_name) + " "
                + text(file, R.id.pcl_number) + " " + text(file, R.id.pcl_duration) + " " + text(file, R.id.notification));
        View bob = row(2);
        assertEquals("02, Jan 1970 bob Unknown hi :) 1", text(bob, R.id.pcl_header) + " " + text(bob, R.id.pcl_name) + " "
                + text(bob, R.id.pcl_number) + " " + text(bob, R.id.pcl_duration) + " " + text(bob, R.id.notification));
        ((EditText) tab.firstPageFragment.getView().findViewById(R.id.searchText)).setText("team");
        idle();
        assertEquals(1, list().getCount());
    }

    @Test
    public void historyFollowsArrivingMessages() throws Exception {
        new TestBackend.Peer("bob").send("MESSAGE alice", "m9", "", "back again");
        // Polls up to 200 backend idles until bob's new text tops the list.
        for (int i = 0; i < 200 && !"back again".equals(text(row(0), R.id.pcl_duration)); i++) {
            TestBackend.idle();
        }
        assertEquals("bob back again 2", text(row(0), R.id.pcl_name) + " " + text(row(0), R.id.pcl_duration) + " "
                + text(row(0), R.id.notification));
        assertEquals(3, list().getCount());
    }

    @Test
    public void readingChatsClearsTheirBadges() {
        // A one-element array serves as a counter the anonymous observer can change.
        final int[] changes = {0};
        app.getContentResolver().registerContentObserver(CallLogStore.MESSAGES_URI, false, new ContentObserver(null) {
            public void onChange(boolean self) {
                changes[0]++;
            }
        });
        // The current cursor is kept to prove that the adapter later swaps in a new one.
        Cursor shown = ((CursorAdapter) list().getAdapter()).getCursor();
        // Opening bob's chat and the g1 chat marks both as read; each does so with one change to
        // the messages URI, two in all.
        Robolectric.buildActivity(SendMessageActivity.class, new Intent().putExtra("number", "bob")).setup();
        Robolectric.buildActivity(SendMessageActivity.class, new Intent().putExtra("groupid", "g1")
                .putExtra("groupname", "Team").putExtra("selectednumbers", new String[] {"alice", "bob", "carl"})).setup();
        idle();
        assertNotSame(shown, ((CursorAdapter) list().getAdapter()).getCursor());
        // Both badges are now hidden, and the observer saw exactly two changes.
        assertEquals("- - 2", text(row(0), R.id.notification) + " " + text(row(2), R.id.notification) + " " + changes[0]);
    }

    // The download waits on this test's socket, so the row first shows it under way.
    @Test
    public void aFileRowFollowsItsDownload() throws Exception {
        // Port 0 lets the system pick a free port for the file server.
        ServerSocket web = new ServerSocket(0);
        new TestBackend.Peer("bob").send("MESSAGE alice", "f1", "", "[file]:http://localhost:" + web.getLocalPort() + "/notes.txt");
        // Blocks until the app connects to download the file.
        Socket download = web.accept();
        for (int i = 0; i < 200 && !"bob".equals(text(row(0), R.id.pcl_name)); i++) {
            TestBackend.idle();
        }
        // While the download waits, the new row shows the transfer in progress and bob's two
        // unread messages.
        assertEquals("Receiving file… 2", text(row(0), R.id.pcl_duration) + " " + text(row(0), R.id.notification));
        BufferedReader request = new BufferedReader(new InputStreamReader(download.getInputStream()));
        // Reads the request headers up to the blank line that ends them, so the response is
        // written after the whole request.
        while (request.readLine().length() > 0) {
        }
        // The body "sixteen bytes ok" is exactly 16 characters, which matches Content-Length.
        download.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 16\r\n\r\nsixteen bytes ok".getBytes());
        download.close();
        web.close();
        for (int i = 0; i < 200 && !"File received".equals(text(row(0), R.id.pcl_duration)); i++) {
            TestBackend.idle();
        }
        assertEquals("File received", text(row(0), R.id.pcl_duration));
    }

    @Test
    public void deletesTickedThenAll() {
        // The delete button puts the list into selection mode and shows the select-all header.
        tab.findViewById(R.id.delete_ims_log).performClick();
        View header = tab.firstPageFragment.getView().findViewById(R.id.select_all_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        // Ticking bob's row and applying deletes it, which also clears bob's unread count and
        // leaves selection mode.
        row(2).findViewById(R.id.item_select).performClick();
        tab.firstPageFragment.getView().findViewById(R.id.take_action).performClick();
        idle();
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(2, list().getCount());
        assertEquals(0, store.getUnreadCount("bob"));
        tab.findViewById(R.id.delete_ims_log).performClick();
        // Select all then apply empties the list, including the group's unread messages.
        tab.firstPageFragment.getView().findViewById(R.id.edit_option_select_all).performClick();
        tab.firstPageFragment.getView().findViewById(R.id.take_action).performClick();
        idle();
        assertEquals(0, list().getCount());
        assertEquals(0, store.getGroupUnreadCount("g1"));
    }

    @Test
    public void opensChatsAndCreatesAGroup() {
        // Tapping a one-to-one row opens its chat with the number; tapping the group row passes
        // the id, the name and the members split at ';'.
        row(2).findViewById(R.id.pcl_content).performClick();
        Intent chat = shadowOf(tab).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("number"));
        row(0).findViewById(R.id.pcl_content).performClick();
        chat = shadowOf(tab).getNextStartedActivity();
        assertEquals("g1 Team [alice, bob, carl]", chat.getStringExtra("groupid") + " " + chat.getStringExtra("groupname")
                + " " + Arrays.toString(chat.getStringArrayExtra("selectednumbers")));

        // Presence is set for bob and carl before the picker opens; the picker lists bob at
        // position 0 and carl at 1.
        store.updatePresence("bob", 2, "at work");
        store.updatePresence("carl", 1, null);
        tab.firstPageFragment.getView().findViewById(R.id.create_group_button).performClick();
        Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, pick).setup().get();
        idle();
        ListView people = (ListView) picker.findViewById(R.id.people_list);
        View carl = people.getAdapter().getView(1, null, people);
        assertEquals("carl", text(carl, R.id.name));
        // Only carl is ticked; rebuilding position 0 with carl's view must not carry the tick
        // over, so the result holds carl alone.
        carl.performClick();
        people.getAdapter().getView(0, carl, people); // carl's row, scrolled away, shows bob
        ((EditText) picker.findViewById(R.id.group_name)).setText("Pals");
        picker.findViewById(R.id.people_done).performClick();
        assertTrue(picker.isFinishing());
        // Passing the picker's result back makes the tab open a new chat with create_group set.
        shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        chat = shadowOf(tab).getNextStartedActivity();
        assertEquals("[carl] Pals true", Arrays.toString(chat.getStringArrayExtra("selectednumbers")) + " "
                + chat.getStringExtra("groupname") + " " + chat.getBooleanExtra("create_group", false));
    }

    @Test
    public void postsStateAndNoteAndShowsTheUploadedPicture() throws Exception {
        final List<String> sent = new ArrayList<String>();
        // Collects the extra keys of every dialerguiintent broadcast, so each status post adds one
        // "changestatus".
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                sent.addAll(intent.getExtras().keySet());
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        // On the status page the delete button of the history page is hidden.
        tab.findViewById(R.id.ims_right_tab).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.delete_ims_log).getVisibility());
        TestBackend.Peer bob = new TestBackend.Peer("bob");
        // bob subscribes to alice, so a change of status reaches him as a NOTIFY.
        bob.send("SUBSCRIBE alice", "s1", "", "");
        tab.findViewById(R.id.ims_status_busy_chek).performClick();
        idle();
        String notify = "";
        // Reads bob's incoming requests until a NOTIFY carries Status busy; it has no round limit
        // and blocks on recv.
        while (!notify.startsWith("NOTIFY") || !"busy".equals(TestBackend.value(notify, "Status"))) {
            notify = bob.recv();
        }
        assertEquals("busy [changestatus]", app.getSharedPreferences("MobileDialer", 0).getString("presence_status", "") + " " + sent);
        assertEquals("Busy", ((TextView) tab.findViewById(R.id.ims_status_current_state)).getText().toString());
        assertEquals(app.getString(R.string.status_posted), ShadowToast.getTextOfLatestToast());

        tab.findViewById(R.id.ims_status_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // Six hundred NUL characters turned into 'x'; the input keeps only 500 of them.
        input.setText(new String(new char[600]).replace('\0', 'x'));
        assertEquals(500, input.getText().length());
        input.setText("out to lunch");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("out to lunch", app.getSharedPreferences("MobileDialer", 0).getString("presence_note", ""));
        // Saving the note posts a second changestatus.
        assertEquals("[changestatus, changestatus]", sent.toString());

        File picture = new File(app.getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 7-pixel-wide PNG lets the test spot the new picture by its width.
        Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        tab.findViewById(R.id.upload_image).performClick();
        for (android.app.Fragment page : tab.getFragmentManager().getFragments()) {
            if (page instanceof StatusChangeFragment) {
                ((StatusChangeFragment) page).captureUri = null; // as when no camera file could be made
            }
        }
        // With no capture file and a cancelled pick, the page shows a "no image" toast.
        shadowOf(tab).receiveResult(shadowOf(tab).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.no_image_was_selected), ShadowToast.getTextOfLatestToast());
        tab.findViewById(R.id.upload_image).performClick();
        Intent chooser = shadowOf(tab).getNextStartedActivityForResult().intent;
        shadowOf(tab).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView owner = (ImageView) tab.findViewById(R.id.ownerImage);
        // Polls up to 200 backend idles until the owner image has width 7; the picture is then
        // also saved as the profile image file.
        for (int i = 0; i < 200 && ((BitmapDrawable) owner.getDrawable()).getBitmap().getWidth() != 7; i++) {
            TestBackend.idle();
        }
        assertEquals(7, ((BitmapDrawable) owner.getDrawable()).getBitmap().getWidth());
        assertTrue(AvatarLoader.getProfileImageFile(app, null).exists());
    }
}
