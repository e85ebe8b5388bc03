/*
 * Robolectric tests of DialerService's messaging against the loopback switch: one-to-one and group
 * messages, presence, files sent through the switch's HTTP store, and profile pictures. In the
 * tests, alice is the service, and bob and carol are Peers. start() brings up the switch with
 * optional config, notes the store's base URL from the PICTURE_URL feature, optionally connects
 * bob, then builds the service and waits until it is registered. The service writes the shared
 * CallLogStore on its own threads, so the row and file helpers poll with idle() before asserting.
 * tearDown resets the SendMessageActivity statics that some tests set, then destroys the service
 * and stops the switch.
 */
package com.elvalio.itelmobiledialer.service;

import static com.elvalio.itelmobiledialer.TestBackend.await;
import static com.elvalio.itelmobiledialer.TestBackend.idle;
import static com.elvalio.itelmobiledialer.TestBackend.send;
import static com.elvalio.itelmobiledialer.TestBackend.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.TestBackend;
import com.elvalio.itelmobiledialer.TestBackend.Peer;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.ims.AvatarLoader;
import com.elvalio.itelmobiledialer.ims.IMSPeopleSelectionActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Switch;

// Alice is the app's service, bob (and carol) test peers.
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same store instance the service writes to, read directly by the assertions.
     */
    final CallLogStore db = CallLogStore.getInstance(context);
    ServiceController<DialerService> controller;
    Switch sw;
    Peer bob;
    /**
     * Base URL of the switch's file and picture store, from the PICTURE_URL feature.
     */
    String store;

    /**
     * Builds the service only after the switch and bob are up, so registration and everything
     * after it can reach bob.
     */
    void start(boolean withBob, String... config) throws Exception {
        sw = TestBackend.start(config);
        store = sw.features.get("PICTURE_URL");
        bob = withBob ? new Peer("bob") : null;
        controller = Robolectric.buildService(DialerService.class).create();
        await("update_display_status=Registered");
    }

    @After
    public void tearDown() throws Exception {
        SendMessageActivity.resumed = false;
        SendMessageActivity.phoneNumber = "";
        controller.destroy();
        TestBackend.stop();
    }

    // number|messagetype|read of the row with this text, once its status is status
    String row(String table, String text, int status) {
        // Polls up to 300 times, running pending work between tries. Only the first row with this
        // text is checked, and it must reach the given delivery status. For example, "bob|0|1" is
        // an outgoing, read message to bob. The tests wait for -1 before an outgoing message is
        // delivered, 200 once it is delivered and 404 when it fails.
        for (int i = 0; i < 300; i++) {
            Cursor c = db.getReadableDatabase().rawQuery("SELECT number, messagetype, read, deliverystatus FROM " + table
                    + " WHERE messagecontent = ?", new String[] {text});
            String r = c.moveToFirst() && c.getInt(3) == status ? c.getString(0) + "|" + c.getInt(1) + "|" + c.getInt(2) : null;
            c.close();
            if (r != null) {
                return r;
            }
            idle();
        }
        throw new AssertionError(text + " never " + status);
    }

    static String body(String m) {
        // Returns the text after the first blank line. If there is none, indexOf gives -1 and the
        // whole string except its first character is returned.
        return m.substring(m.indexOf("\n\n") + 2);
    }

    // The next NOTIFY to p of this event, answered.
    static String event(Peer p, String event) throws IOException {
        String n = p.expect("NOTIFY");
        // NOTIFYs for other events are answered and skipped by calling again until one with the
        // wanted Event arrives.
        return event.equals(value(n, "Event")) ? n : event(p, event);
    }

    static int put(String url, String user, byte[] data) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        // Basic auth always uses the password "pw", so changing a user's password on the switch
        // makes the store refuse that user.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes()));
        c.getOutputStream().write(data);
        // The status code is the result: the tests expect 201 for a stored upload and 403 for a
        // refused one.
        return c.getResponseCode();
    }

    static byte[] file(File f) throws IOException {
        // Waits up to 300 idle rounds for the service to write something into the file, then reads
        // whatever it holds.
        for (int i = 0; i < 300 && f.length() == 0; i++) {
            idle();
        }
        return Files.readAllBytes(f.toPath());
    }

    int notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void messagesGoBothWays() throws Exception {
        start(true);
        send("outgoingmessage", new String[] {"bob", "hello bob"});
        // An outgoing message is stored as read, with status -1, until the switch confirms
        // delivery and the status becomes 200.
        assertEquals("bob|0|1", row("messages", "hello bob", -1));
        String m = bob.expect("MESSAGE bob");
        assertEquals("alice", value(m, "From"));
        assertEquals("hello bob", body(m));
        row("messages", "hello bob", 200);
        await("changestatus=true");
        bob.send("MESSAGE alice", "in1", "", "hi alice");
        bob.expect("200");
        // An incoming message from bob is stored as type 1 and unread, and it raises a
        // notification.
        assertEquals("bob|1|0", row("messages", "hi alice", 200));
        await("show_tab_notification=");
        for (int i = 0; i < 100 && notifications() == 0; i++) {
            idle();
        }
        assertEquals(1, notifications());
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // the chat with bob in front: read at once, no notification, and its status broadcast
        SendMessageActivity.resumed = true;
        SendMessageActivity.phoneNumber = "bob";
        bob.send("MESSAGE alice", "in2", "", "seen");
        bob.expect("200");
        // With bob's chat in front, the incoming message is stored as already read.
        assertEquals("bob|1|1", row("messages", "seen", 200));
        send("outgoingmessage", new String[] {"bob", "ok"});
        bob.expect("MESSAGE bob");
        // A delivery status change for the open chat is broadcast with the new code.
        assertEquals("200", await("status_changed="));
        // a group chat in front leaves phoneNumber null
        SendMessageActivity.phoneNumber = null;
        send("outgoingmessage", new String[] {"bob", "still there"});
        bob.expect("MESSAGE bob");
        row("messages", "still there", 200);
        // Neither the "seen" message nor the messages sent afterwards may add a notification.
        assertEquals(0, notifications());
    }

    @Test
    public void messageToAnOfflineUserFailsAndGoesWhenTheyComeOnline() throws Exception {
        start(false);
        TestBackend.contact("bob", null, "bob");
        send("outgoingmessage", new String[] {"bob", "are you there"});
        // Without a connected bob, delivery fails and the row is marked 404.
        row("messages", "are you there", 404);
        bob = new Peer("bob");
        // Bob's PUBLISH of an available status makes the service send the failed message again,
        // and its row then becomes 200.
        bob.send("PUBLISH bob", "p1", "Status: available", "back");
        assertEquals("are you there", body(bob.expect("MESSAGE bob")));
        row("messages", "are you there", 200);
    }

    @Test
    public void groupsChangeForEveryMember() throws Exception {
        // The config adds carol as a second switch user so she can be added to the group.
        start(true, "USER=carol,pw,1.00");
        send("creategroup", new String[] {"bob", "Team"});
        // The switch numbers groups, so the first group created is g1, and alice is recorded as
        // its owner.
        assertEquals("g1", await("group_created="));
        assertEquals("alice;bob", value(event(bob, "create"), "Group-Members"));
        assertEquals("Team", db.getGroupName("g1"));
        assertEquals(1, db.getOwnerFlag("g1"));
        row("groupmessages", "Group has been created", 200);
        send("outgoinggroupmessage", new String[] {"g1", "hi team"});
        assertEquals("g1", value(bob.expect("MESSAGE bob"), "Group-Id"));
        row("groupmessages", "hi team", 200);
        bob.send("MESSAGE group:g1", "gm1", "", "hi alice");
        assertEquals("bob|1|0", row("groupmessages", "hi alice", 200));
        // An empty Group-Members value carries only the rename. The service stores the new name
        // and adds a system line naming who changed it.
        bob.send("GROUP rename", "r1", "Group-Id: g1\nGroup-Name: Crew\nGroup-Members: ", "");
        assertEquals("g1", await("update_group_name="));
        assertEquals("Crew", db.getGroupName("g1"));
        row("groupmessages", "bob changed the group name", 200);
        send("addgroupmember", new String[] {"g1", "carol"});
        assertEquals("g1", await("update_group_members="));
        row("groupmessages", "You added carol to this group", 200);
        assertEquals("carol", value(event(bob, "add"), "Affected"));
        // Adding carol makes three members: alice, bob and carol.
        assertEquals(3, db.getGroupMembers("g1").length);
        send("leavegroup", "g1");
        assertEquals("g1", await("group_left="));
        // After leaving, the group stays in the store, but the membership flag is cleared.
        assertEquals(0, db.getMembershipFlag("g1"));
        row("groupmessages", "You left the group", 200);
        assertEquals("alice", value(event(bob, "leave"), "Affected"));
    }

    @Test
    public void aNonMemberCannotChangeAGroup() throws Exception {
        start(true, "USER=carol,pw,1.00");
        Peer carol = new Peer("carol");
        send("creategroup", new String[] {"bob", "Team"});
        await("group_created=");
        // carol is not in g1, so the switch answers 403 to her rename, her add and her group
        // message.
        carol.send("GROUP rename", "c1", "Group-Id: g1\nGroup-Name: Mine\nGroup-Members: ", "");
        assertTrue(carol.expect("403").startsWith("403"));
        carol.send("GROUP add", "c2", "Group-Id: g1\nGroup-Name: \nGroup-Members: carol", "");
        assertTrue(carol.expect("403").startsWith("403"));
        carol.send("MESSAGE group:g1", "c3", "", "let me in");
        assertTrue(carol.expect("403").startsWith("403"));
        // bob removes alice. The group keeps its name, because the empty Group-Name is not applied
        // as a rename.
        bob.send("GROUP remove", "b1", "Group-Id: g1\nGroup-Name: \nGroup-Members: alice", "");
        assertEquals("g1", await("group_left="));
        row("groupmessages", "bob removed you from the group", 200);
        assertEquals("Team", db.getGroupName("g1"));
        send("changegroupname", new String[] {"g1", "Ours"});
        // Once alice is out, the switch refuses her rename, and the service shows its reason in a
        // toast.
        for (int i = 0; i < 100 && !"Forbidden".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals("Forbidden", ShadowToast.getTextOfLatestToast());
        send("outgoinggroupmessage", new String[] {"g1", "am I out"});
        row("groupmessages", "am I out", 404);
        // The stored member list then holds only bob.
        assertEquals("bob", String.join(";", db.getGroupMembers("g1")));
    }

    @Test
    public void presenceIsPublishedAndFollowed() throws Exception {
        start(true);
        TestBackend.contact("bob", null, "bob");
        // Adding bob as a contact makes the service learn his presence, which the test waits to
        // see as state 4.
        for (int i = 0; i < 100 && db.getPresenceStatus("bob") != 4; i++) {
            idle();
        }
        assertEquals(4, db.getPresenceStatus("bob"));
        // bob's SUBSCRIBE is answered with a NOTIFY that carries alice's current status.
        bob.send("SUBSCRIBE alice", "s1", "", "");
        assertEquals("available", value(event(bob, "presence"), "Status"));
        bob.send("PUBLISH bob", "p1", "Status: busy", "in a meeting");
        // bob's PUBLISH of "busy" is stored as state 2, with its text as the note.
        for (int i = 0; i < 100 && db.getPresenceStatus("bob") != 2; i++) {
            idle();
        }
        Cursor row = db.getPresence(new String[] {"bob"});
        row.moveToFirst();
        assertEquals(2, row.getInt(row.getColumnIndex("presencestate")));
        assertEquals("in a meeting", row.getString(row.getColumnIndex("presencenote")));
        context.getSharedPreferences("MobileDialer", 0).edit().putString("presence_status", "away")
                .putString("presence_note", "lunch").commit();
        // changestatus publishes the status and note found in the preferences, and the note
        // becomes the NOTIFY body.
        send("changestatus", new String[0]);
        String n = event(bob, "presence");
        assertEquals("away", value(n, "Status"));
        assertEquals("lunch", body(n));
        // Stopping the service publishes a closed status before it exits.
        controller.withIntent(new Intent().putExtra("stop_registration_and_unpublish", "")).startCommand(0, 2);
        assertEquals("closed", value(event(bob, "presence"), "Status"));
        await("exit=exit");
        await("exit=exit");
    }

    @Test
    public void filesGoThroughTheStore() throws Exception {
        start(true);
        File photo = new File(context.getCacheDir(), "my photo.jpg");
        Files.write(photo.toPath(), new byte[] {9, 8, 7});
        send("outgoingfile", new String[] {"bob", photo.getAbsolutePath()});
        // The message body is "[file]:" followed by the upload URL, and substring(7) drops that
        // seven-character prefix.
        String url = body(bob.expect("MESSAGE bob")).substring(7);
        assertTrue(url, url.startsWith(store + "/files/"));
        assertArrayEquals(new byte[] {9, 8, 7}, new URL(url).openStream().readAllBytes());
        // The outgoing row keeps the local path after the prefix, not the URL.
        assertEquals("bob|0|1", row("messages", "[file]:" + photo, 200));
        assertEquals(201, put(store + "/files/x-notes.txt", "bob", "notes".getBytes()));
        bob.send("MESSAGE alice", "f1", "", "[file]:" + store + "/files/x-notes.txt");
        File got = new File(context.getFilesDir(), "x-notes.txt");
        // An incoming file is downloaded into the app's files directory under its own name, and
        // its row then refers to that local file.
        assertEquals("bob|1|0", row("messages", "[file]:" + got, 200));
        assertEquals("notes", new String(file(got)));
        bob.send("MESSAGE alice", "f2", "", "[file]:" + store + "/files/gone.txt");
        // A link to a file the store doesn't have leaves the row at 404.
        row("messages", "[file]:" + new File(context.getFilesDir(), "gone.txt"), 404);
    }

    @Test
    public void aFileWhoseUploadFailsIsStoredAsFailedAndResent() throws Exception {
        start(true);
        TestBackend.contact("bob", null, "bob");
        File doc = new File(context.getCacheDir(), "doc.txt");
        Files.write(doc.toPath(), "draft".getBytes());
        // Changing alice's password on the switch makes the store refuse the service's upload, so
        // the file message fails.
        sw.users.get("alice").password = "changed"; // the store refuses the app's credentials
        send("outgoingfile", new String[] {"bob", doc.getAbsolutePath()});
        row("messages", "[file]:" + doc, 404);
        sw.users.get("alice").password = "pw";
        // After the password is restored, bob coming online makes the service upload the file
        // again and send it.
        bob.send("PUBLISH bob", "p1", "Status: available", "");
        String url = body(bob.expect("MESSAGE bob")).substring(7);
        assertEquals("draft", new String(new URL(url).openStream().readAllBytes()));
        row("messages", "[file]:" + doc, 200);
    }

    @Test
    public void picturesComeByHashAndAGroupFromItsFirstMessage() throws Exception {
        sw = TestBackend.start();
        store = sw.features.get("PICTURE_URL");
        bob = new Peer("bob");
        // bob creates the group and uploads its picture before the service starts, so the service
        // first learns of g1 from a group message.
        bob.send("GROUP create", "c1", "Group-Name: Trip\nGroup-Members: alice", "");
        bob.expect("200");
        assertEquals(201, put(store + "/group:g1", "bob", new byte[] {1, 2, 3}));
        controller = Robolectric.buildService(DialerService.class).create();
        await("update_display_status=Registered");
        bob.send("MESSAGE group:g1", "gm1", "", "welcome");
        assertEquals("bob|1|0", row("groupmessages", "welcome", 200));
        assertEquals("Trip", db.getGroupName("g1"));
        assertEquals(2, db.getGroupMembers("g1").length);
        // The service learns the group's name and both members from the switch, and it is not the
        // owner.
        assertEquals(0, db.getOwnerFlag("g1"));
        assertArrayEquals(new byte[] {1, 2, 3}, file(AvatarLoader.getProfileImageFile(context, "g1")));
        for (int i = 0; i < 100 && db.getGroupPictureHash("g1") == null; i++) {
            idle();
        }
        // The stored hash is the hex form of Arrays.hashCode over the picture's bytes.
        assertEquals(Integer.toHexString(Arrays.hashCode(new byte[] {1, 2, 3})), db.getGroupPictureHash("g1"));
        // A user may only upload their own picture: alice writing bob's is refused.
        assertEquals(403, put(store + "/bob", "alice", new byte[] {4}));
        final boolean[] shown = {false};
        // The service's local "uploadComplete" broadcast marks that alice's own new picture has
        // been handled.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                shown[0] = true;
            }
        }, new IntentFilter("uploadComplete"));
        assertEquals(201, put(store + "/alice", "alice", new byte[] {4, 5}));
        for (int i = 0; i < 300 && !shown[0]; i++) {
            idle();
        }
        // alice's own picture is stored as the profile file requested with a null number.
        assertArrayEquals(new byte[] {4, 5}, file(AvatarLoader.getProfileImageFile(context, null)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does
    public void anotherUsersPictureReachesThePicker() throws Exception {
        start(true);
        TestBackend.contact("bob", null, "bob");
        // Waits until bob's presence is known before his picture is uploaded.
        for (int i = 0; i < 100 && db.getPresenceStatus("bob") == 0; i++) {
            idle();
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7-by-7 PNG is used so that the decoded avatar's width shows the uploaded picture
        // reached the view.
        Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(201, put(store + "/bob", "bob", png.toByteArray()));
        assertArrayEquals(png.toByteArray(), file(AvatarLoader.getProfileImageFile(context, "bob")));
        IMSPeopleSelectionActivity picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class,
                new Intent().putExtra("numbers", new String[] {"bob"})).setup().get();
        ListView people = (ListView) picker.findViewById(R.id.people_list);
        ImageView avatar = null;
        // Rebuilds the first row's view on each round until its avatar holds the 7-pixel-wide
        // bitmap, for at most 300 rounds.
        for (int i = 0; i < 300 && (avatar == null || ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() != 7); i++) {
            idle();
            avatar = people.getCount() == 0 ? null : (ImageView) people.getAdapter().getView(0, null, people).findViewById(R.id.contact_image);
        }
        assertEquals(7, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        // Only bob's picture was uploaded, so no file exists for alice's own picture.
        assertFalse(AvatarLoader.getProfileImageFile(context, null).exists());
    }
}
