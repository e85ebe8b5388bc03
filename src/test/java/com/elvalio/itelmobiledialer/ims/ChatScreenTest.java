package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;

import com.elvalio.itelmobiledialer.data.MessageItem;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.ContactsStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    final Context app = RuntimeEnvironment.getApplication();
    final CallLogStore store = CallLogStore.getInstance(app);
    final List<String> sent = new ArrayList<String>();
    ActivityController<SendMessageActivity> controller;
    SendMessageActivity chat;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                task.run();
            }
        });
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                for (String key : intent.getExtras().keySet()) {
                    Object v = intent.getExtras().get(key);
                    sent.add(key + "=" + (v instanceof String[] ? Arrays.toString((String[]) v) : v));
                }
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        SIPProvider.registered = true;
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        SIPProvider.registered = false;
        SIPProvider.getConfig().FILE_TRANSFER = false;
    }

    SendMessageActivity open(Intent intent) {
        controller = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
        idle();
        return chat = controller.get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsAndShowsAnArrival() {
        open(new Intent().putExtra("number", "bob"));
        EditText input = (EditText) chat.findViewById(R.id.message_out);
        input.setText("hi");
        chat.findViewById(R.id.button_send).performClick();
        idle();
        assertEquals("[outgoingmessage=[bob, hi]]", sent.toString());
        assertEquals("", input.getText().toString());
        MessageItem m = new MessageItem();
        m.number = "bob";
        m.content = "hello";
        m.direction = 1;
        m.time = 1000;
        m.status = 200;
        m.groupId = "";
        store.insertMessage(m);
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("changestatus", true));
        idle();
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, store.getUnreadCount("bob"));
    }

    @Test
    public void notRegisteredKeepsTheText() {
        SIPProvider.registered = false;
        open(new Intent().putExtra("number", "bob"));
        EditText input = (EditText) chat.findViewById(R.id.message_out);
        input.setText("hi");
        chat.findViewById(R.id.button_send).performClick();
        assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
        assertEquals("hi", input.getText().toString());
        assertTrue(sent.isEmpty());
    }
    MessageItem message(String number, String text, long time) {
        MessageItem m = new MessageItem();
        m.number = number;
        m.content = text;
        m.direction = 1;
        m.time = time;
        m.status = 200;
        m.groupId = "";
        store.insertMessage(m);
        return m;
    }

    // long-presses the first row's bubble
    MessageOptionsPopup options() {
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        list.getChildAt(0).findViewById(R.id.message_bubble).performLongClick();
        assertTrue(chat.attachmentPopup.isShowing());
        return chat.attachmentPopup;
    }

    @Test
    public void groupCreationEnablesTheInput() {
        open(new Intent().putExtra("selectednumbers", new String[] {"bob", "carol"}).putExtra("groupname", "Friends")
                .putExtra("create_group", true));
        EditText input = (EditText) chat.findViewById(R.id.message_out);
        assertFalse(input.isEnabled());
        assertEquals("Please wait...", input.getHint().toString());
        assertEquals("2 participants", ((TextView) chat.findViewById(R.id.number)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[creategroup=[bob;carol, Friends]]", sent.toString());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent")
                .putExtra("com.elvalio.itelmobiledialer.message.group_created", "g1"));
        idle();
        assertTrue(input.isEnabled());
        assertEquals("g1", SendMessageActivity.groupId);
        input.setText("hi all");
        chat.findViewById(R.id.button_send).performClick();
        idle();
        assertEquals("outgoinggroupmessage=[g1, hi all]", sent.get(1));
    }

    @Test
    public void deletesAMessage() {
        message("bob", "one", 1000);
        message("bob", "two", 2000);
        open(new Intent().putExtra("number", "bob"));
        options().deleteButton.performClick();
        idle();
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, store.getMessages("bob", 50).getCount());
    }

    @Test
    public void forwardsToAPickedContact() {
        ContentValues values = new ContentValues();
        values.put("display_name", "Carol");
        Uri contact = app.getContentResolver().insert(Contacts.CONTENT_URI, values);
        values = new ContentValues();
        values.put("contact_id", contact.getLastPathSegment());
        values.put("data1", "555 0303");
        app.getContentResolver().insert(Phone.CONTENT_URI, values);
        message("bob", "pass it on", 1000);
        open(new Intent().putExtra("number", "bob"));
        options().forwardButton.performClick();
        idle();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals("5550303", next.getStringExtra("number"));
        assertEquals("pass it on", next.getStringExtra("compose"));
    }

    @Test
    public void insertsAnEmoticon() {
        open(new Intent().putExtra("number", "bob"));
        EditText input = (EditText) chat.findViewById(R.id.message_out);
        input.setText("hey ");
        chat.findViewById(R.id.button_emoticon).performClick();
        idle();
        GridView pad = (GridView) ((ViewGroup) chat.findViewById(R.id.emo_pad_container)).getChildAt(0);
        shadowOf(pad).performItemClick(1);
        assertEquals("hey :(", input.getText().toString());
        chat.findViewById(R.id.button_emoticon).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.emo_pad_container).getVisibility());
    }

    @Test
    public void sendsAPickedFile() throws Exception {
        SIPProvider.getConfig().FILE_TRANSFER = true;
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        file.createNewFile();
        open(new Intent().putExtra("number", "bob"));
        chat.findViewById(R.id.button_filetransfer).performClick();
        idle();
        GridView grid = (GridView) chat.findViewById(R.id.multimedia_share_grid_view);
        grid.getChildAt(3).findViewById(R.id.sharing_icon).performClick();
        Intent start = shadowOf(chat).getNextStartedActivityForResult().intent;
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, start).setup().get();
        ListView files = chooser.getListView();
        for (int i = 0; i < files.getCount(); i++) {
            if ("notes.txt".equals(files.getItemAtPosition(i))) {
                shadowOf(files).performItemClick(i);
            }
        }
        assertTrue(chooser.isFinishing());
        shadowOf(chat).receiveResult(start, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();
        assertEquals("[outgoingfile=[bob, " + file.getAbsolutePath() + "]]", sent.toString());
    }

    @Test
    public void dropsAVoiceNoteUnderASecond() throws Exception {
        SIPProvider.getConfig().FILE_TRANSFER = true;
        open(new Intent().putExtra("number", "bob"));
        chat.findViewById(R.id.button_sound).performClick();
        idle();
        ImageView record = (ImageView) chat.findViewById(R.id.recordSound);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertTrue(sent.isEmpty());
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100); // the recorder times itself by the wall clock
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertTrue(sent.toString(), sent.get(0).matches("outgoingfile=\\[bob, .*/Recordings/RECORDING_.*\\.m4a\\]"));
        assertEquals(View.GONE, chat.findViewById(R.id.emo_pad_container).getVisibility());
        assertEquals(R.drawable.ic_audiorecord_start, shadowOf(record.getDrawable()).getCreatedFromResId());
    }
}
