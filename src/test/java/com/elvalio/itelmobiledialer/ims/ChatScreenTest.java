/*
 * Robolectric tests of SendMessageActivity. All but the last run without a live service: the
 * screen's requests land in sent in "key=value" form, where array values print as lists. setUp
 * runs AsyncTask bodies inline, marks SIPProvider as registered and installs a contacts provider
 * under the com.android.contacts authority. Tests seed CallLogStore rows with message, open the
 * screen with an intent through open, and push service events in with tell. Because the
 * SIPProvider flags are static, tearDown resets them; tearDown also needs controller, so every
 * test must call open.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestBackend;
import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.data.MessageItem;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.ContactsStandIn;

// The chat screen's jobs; what it asks of the service is seen as the "dialerguiintent" broadcasts it sends, and the
// last test goes through the service and the switch.
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    /**
     * All tests share the application context and the CallLogStore instance it yields.
     */
    final Context app = RuntimeEnvironment.getApplication();
    final CallLogStore store = CallLogStore.getInstance(app);
    /**
     * Filled by TestBackend.recordRequests with one entry per request the screen sends, in order.
     */
    final List<String> sent = new ArrayList<String>();
    /**
     * Set by open; tearDown pauses, stops and destroys it.
     */
    ActivityController<SendMessageActivity> controller;
    SendMessageActivity chat;

    @Before
    public void setUp() {
        // doInBackground now runs at once on the calling thread; results still come back through
        // the main looper, which is why tests idle after acting.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                task.run();
            }
        });
        TestBackend.recordRequests(sent);
        // Sending is allowed only while this flag is set; the not-registered test clears it before
        // open.
        SIPProvider.registered = true;
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        SIPProvider.registered = false;
        SIPProvider.getConfig().FILE_TRANSFER = false;
    }

    void open(Intent intent) {
        // setup takes the activity through create, start and resume; the idle runs work it posted
        // while starting.
        controller = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
        idle();
        chat = controller.get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserts a one-to-one message for number with direction 1, status 200 and an empty group id;
     * time orders the rows, so the later one comes last.
     */
    void message(String number, String text, long time) {
        MessageItem m = new MessageItem();
        m.number = number;
        m.content = text;
        m.direction = 1;
        m.time = time;
        m.status = 200;
        m.groupId = "";
        store.insertMessage(m);
    }

    /**
     * Local broadcasts are delivered through the main looper, so the idle is needed before the
     * receiver's effect can be checked.
     */
    void tell(String key, String value) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra(key, value));
        idle();
    }

    View view(int id) {
        return chat.findViewById(id);
    }

    // long-presses the first row's bubble
    MessageOptionsPopup options() {
        ((ListView) view(R.id.message_list)).getChildAt(0).findViewById(R.id.message_bubble).performLongClick();
        // The long-press menu is held in the attachmentPopup field, and it must be showing before
        // its buttons are used.
        assertTrue(chat.attachmentPopup.isShowing());
        return chat.attachmentPopup;
    }

    void touch(View v, int action) {
        // Down time, event time, position and meta state are all 0; only the action matters to the
        // record button.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void notRegisteredKeepsTheText() {
        // Cleared before open so that the screen starts unregistered.
        SIPProvider.registered = false;
        open(new Intent().putExtra("number", "bob"));
        EditText input = (EditText) view(R.id.message_out);
        input.setText("hi");
        view(R.id.button_send).performClick();
        idle();
        assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
        // The typed text stays in the box and nothing goes out, so the user can send it again
        // later.
        assertEquals("hi", input.getText().toString());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void groupCreationEnablesTheInput() {
        open(new Intent().putExtra("selectednumbers", new String[] {"bob", "carol"}).putExtra("groupname", "Friends")
                .putExtra("create_group", true));
        EditText input = (EditText) view(R.id.message_out);
        // Until the service reports the new group's id, the input is disabled and its hint asks
        // the user to wait.
        assertFalse(input.isEnabled());
        assertEquals("Please wait...", input.getHint().toString());
        // The count comes from the selectednumbers extra: two numbers give "2 participants".
        assertEquals("2 participants", ((TextView) view(R.id.number)).getText().toString());
        // The creategroup request only appears once the main looper has advanced 100 ms; it joins
        // the numbers with ';' and adds the name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[creategroup=[bob;carol, Friends]]", sent.toString());
        // group_created with id g1 enables the input; the requests below carry that id.
        tell("com.elvalio.itelmobiledialer.message.group_created", "g1");
        assertTrue(input.isEnabled());
        input.setText("hi all");
        view(R.id.button_send).performClick();
        view(R.id.contact_info_bar).performClick();
        // Clicking the title bar opens the members dialog under the "dialog" tag.
        idle();
        assertTrue(chat.getFragmentManager().findFragmentByTag("dialog") instanceof GroupMembersFragment);
        view(R.id.imageViewMenu).performClick();
        assertEquals(View.VISIBLE, view(R.id.include_options_layout).getVisibility());
        view(R.id.textViewChangeGroupName).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Pals");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        view(R.id.textViewLeaveChat).performClick();
        idle();
        // Index 0 is the creategroup request, so entries 1 to 3 are checked: the message, the
        // rename and the leave, in the order they were made.
        assertEquals("[outgoinggroupmessage=[g1, hi all], changegroupname=[g1, Pals], leavegroup=g1]",
                sent.subList(1, 4).toString());
        // The new name shows at once, without waiting for the service.
        assertEquals("Pals", ((TextView) view(R.id.name)).getText().toString());
        // Once the service reports that g1 was left, the sending area is hidden.
        tell("group_left", "g1");
        assertEquals(View.GONE, view(R.id.message_sending_layout).getVisibility());
    }

    @Test
    public void deletesAMessage() {
        message("bob", "one", 1000);
        message("bob", "two", 2000);
        open(new Intent().putExtra("number", "bob"));
        // The row at position 0 holds the older message ("one"), and it is deleted from both the
        // list and the store.
        options().deleteButton.performClick();
        idle();
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) view(R.id.message_list)).getAdapter().getCount());
        // 50 is the row limit passed to the query; one message is left.
        assertEquals(1, store.getMessages("bob", 50).getCount());
    }

    @Test
    public void forwardsToAPickedContact() {
        // TestBackend.contact returns the path segment of the new contact, which is appended to
        // Contacts.CONTENT_URI to make the picked URI.
        Uri contact = Uri.withAppendedPath(Contacts.CONTENT_URI, TestBackend.contact("Carol", null, "555 0303"));
        message("bob", "pass it on", 1000);
        open(new Intent().putExtra("number", "bob"));
        options().forwardButton.performClick();
        idle();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked contact's "555 0303" reaches the new chat as "5550303", and the forwarded
        // text goes in the compose extra.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals("5550303", next.getStringExtra("number"));
        assertEquals("pass it on", next.getStringExtra("compose"));
    }

    @Test
    public void insertsAnEmoticon() {
        open(new Intent().putExtra("number", "bob"));
        EditText input = (EditText) view(R.id.message_out);
        input.setText("hey ");
        view(R.id.button_emoticon).performClick();
        idle();
        // Item 1 of the emoticon grid inserts ":(" after the text already typed; a second click on
        // the emoticon button hides the pad.
        shadowOf((GridView) ((ViewGroup) view(R.id.emo_pad_container)).getChildAt(0)).performItemClick(1);
        assertEquals("hey :(", input.getText().toString());
        view(R.id.button_emoticon).performClick();
        assertEquals(View.GONE, view(R.id.emo_pad_container).getVisibility());
    }

    @Test
    public void sendsAPickedFile() throws Exception {
        // FILE_TRANSFER enables the file-transfer button; tearDown turns it off again.
        SIPProvider.getConfig().FILE_TRANSFER = true;
        // The file is made in external storage so the chooser can list it by name.
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        file.createNewFile();
        open(new Intent().putExtra("number", "bob"));
        view(R.id.button_filetransfer).performClick();
        idle();
        ((GridView) view(R.id.multimedia_share_grid_view)).getChildAt(3).findViewById(R.id.sharing_icon).performClick();
        Intent start = shadowOf(chat).getNextStartedActivityForResult().intent;
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, start).setup().get();
        ListView files = chooser.getListView();
        // The list items are plain file names; the matching one is clicked, which finishes the
        // chooser with a result.
        for (int i = 0; i < files.getCount(); i++) {
            if ("notes.txt".equals(files.getItemAtPosition(i))) {
                shadowOf(files).performItemClick(i);
            }
        }
        assertTrue(chooser.isFinishing());
        // The chooser's result intent is handed back to the chat as the answer to its request.
        shadowOf(chat).receiveResult(start, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();
        assertEquals("[outgoingfile=[bob, " + file.getAbsolutePath() + "]]", sent.toString());
    }

    // A video capture cancelled after a photo was sent leaves the photo's file.
    @Test
    public void keepsThePhotoWhenAVideoIsCancelled() {
        SIPProvider.getConfig().FILE_TRANSFER = true;
        // A resolve entry is added for both capture actions so the package manager finds an
        // activity and the chat starts the capture.
        for (String action : new String[] {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "camera";
            camera.activityInfo.name = "camera.Capture";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
        open(new Intent().putExtra("number", "bob"));
        view(R.id.button_filetransfer).performClick();
        idle();
        GridView grid = (GridView) view(R.id.multimedia_share_grid_view);
        grid.getChildAt(0).findViewById(R.id.sharing_icon).performClick();
        Intent photo = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The photo comes back OK with no data intent, and the chat still sends a file.
        shadowOf(chat).receiveResult(photo, Activity.RESULT_OK, null);
        idle();
        // Takes the path out of the request, for example "outgoingfile=[bob, /a/b.jpg]" gives
        // "/a/b.jpg".
        String path = sent.get(0).replaceAll("outgoingfile=\\[bob, (.*)\\]", "$1");
        grid.getChildAt(1).findViewById(R.id.sharing_icon).performClick();
        Intent video = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        // Cancelling the video shows a toast, and the check that follows proves the earlier
        // photo's file is still on disk.
        shadowOf(chat).receiveResult(video, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.video_capture_cancelled), ShadowToast.getTextOfLatestToast());
        assertTrue(path, new File(path).exists());
    }

    // A second chat screen that closes leaves this one sending to its own number.
    @Test
    public void keepsItsNumberWhenAnotherChatCloses() {
        open(new Intent().putExtra("number", "bob"));
        // The order matters: bob's chat is paused, carol's opens and pauses, bob's resumes, and
        // only then is carol's destroyed.
        controller.pause();
        ActivityController<SendMessageActivity> other = Robolectric.buildActivity(SendMessageActivity.class,
                new Intent().putExtra("number", "carol")).setup();
        other.pause();
        controller.resume();
        other.stop().destroy();
        ((EditText) view(R.id.message_out)).setText("hi");
        view(R.id.button_send).performClick();
        idle();
        assertEquals("[outgoingmessage=[bob, hi]]", sent.toString());
    }

    @Test
    public void dropsAVoiceNoteUnderASecond() throws Exception {
        SIPProvider.getConfig().FILE_TRANSFER = true;
        open(new Intent().putExtra("number", "bob"));
        // The sound button brings up the record control.
        view(R.id.button_sound).performClick();
        idle();
        ImageView record = (ImageView) view(R.id.recordSound);
        touch(record, MotionEvent.ACTION_DOWN);
        // Releasing at once makes a recording under a second, which is dropped, so nothing goes
        // out.
        touch(record, MotionEvent.ACTION_UP);
        idle();
        assertTrue(sent.isEmpty());
        touch(record, MotionEvent.ACTION_DOWN);
        // Pausing the screen during a recording cancels it and sets the button back to its start
        // icon.
        controller.pause().resume();
        assertEquals(app.getString(R.string.recording_cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_audiorecord_start, shadowOf(record.getDrawable()).getCreatedFromResId());
        touch(record, MotionEvent.ACTION_DOWN);
        Thread.sleep(1100); // the recorder times itself by the wall clock
        touch(record, MotionEvent.ACTION_UP);
        idle();
        // A recording longer than a second is sent as an .m4a file named RECORDING_ under a
        // Recordings folder.
        assertTrue(sent.toString(), sent.get(0).matches("outgoingfile=\\[bob, .*/Recordings/RECORDING_.*\\.m4a\\]"));
        assertEquals(View.GONE, view(R.id.emo_pad_container).getVisibility());
    }

    // Through the service and the switch: what is sent here reaches bob, and bob's answer shows here, read.
    @Test
    public void sendsAndShowsAnArrival() throws Exception {
        // Unlike the other tests, this one starts the backend and a real service; the finally
        // block stops them because tearDown does not.
        TestBackend.start();
        TestBackend.Peer bob = new TestBackend.Peer("bob");
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
        try {
            TestBackend.await("update_display_status=Registered");
            open(new Intent().putExtra("number", "bob"));
            EditText input = (EditText) view(R.id.message_out);
            input.setText("hi");
            view(R.id.button_send).performClick();
            idle();
            assertEquals("", input.getText().toString());
            // expect returns the whole request; the body follows the first blank line, and adding
            // 2 skips its two newline characters.
            String m = bob.expect("MESSAGE bob");
            assertEquals("hi", m.substring(m.indexOf("\n\n") + 2));
            bob.send("MESSAGE alice", "in1", "", "hello");
            // The 200 answer shows the service accepted bob's message before the list is polled.
            bob.expect("200");
            ListView list = (ListView) view(R.id.message_list);
            // Up to 300 rounds of backend idling wait for the arrival to add a second row.
            for (int i = 0; i < 300 && list.getChildCount() < 2; i++) {
                TestBackend.idle();
            }
            assertEquals("hello", ((TextView) list.getChildAt(1).findViewById(R.id.message_text)).getText().toString());
            // The arrival is counted as read because its chat is open.
            assertEquals(0, store.getUnreadCount("bob"));
        } finally {
            service.destroy();
            TestBackend.stop();
        }
    }
}
