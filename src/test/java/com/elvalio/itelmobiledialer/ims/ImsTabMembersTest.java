/*
 * Tests for the members dialog that opens from a chat's title bar, checking which action buttons
 * each member row shows. setUp stores alice as the own username, adds a contact named Bob for
 * 5550202 with a presence, creates groups g1 and g2, and makes video calling possible. members
 * opens a chat from an intent, opens the dialog, and polls until its list is filled; shown reduces
 * a row to one digit per button so that one assertion covers all four.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestBackend;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import standin.ContactsStandIn;

// The members dialog that the chat's title bar opens.
@RunWith(RobolectricTestRunner.class)
public class ImsTabMembersTest {
    final Context app = RuntimeEnvironment.getApplication();
    final CallLogStore store = CallLogStore.getInstance(app);
    final List<String> sent = new ArrayList<String>();
    SendMessageActivity chat;

    @Before
    public void setUp() {
        // The stored username alice is the local user, listed among the group numbers below.
        app.getSharedPreferences("MobileDialer", 0).edit().putString("username", "alice").commit();
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        TestBackend.contact("Bob", "bob-key", "5550202");
        // Presence 2 with a note, shown in Bob's row as a busy icon and the text "busy :)".
        store.updatePresence("5550202", 2, "busy :)");
        // g1 lists alice first with three members; g2 lists alice second with two, and there no
        // member gets a remove button.
        store.createGroup("g1", "Team", "alice;5550202;5550303", 3);
        store.createGroup("g2", "Other", "5550202;alice", 2);
        // A camera plus the VIDEO feature lets rows show the video call button; othersMayNotRemove
        // turns VIDEO off to see it go.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SIPProvider.getFeatures().VIDEO = true;
        // Button actions are recorded here as "key=value" requests.
        TestBackend.recordRequests(sent);
    }

    ListView members(Intent intent) {
        chat = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
        // The idle runs work the chat posted during setup, before the title bar is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.contact_info_bar).performClick();
        ListView list = null;
        // Polls up to 100 backend idles until the dialog's list exists and has rows; it returns
        // null or an empty list if that never happens.
        for (int i = 0; i < 100 && (list == null || list.getCount() == 0); i++) {
            TestBackend.idle();
            list = (ListView) chat.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.listViewContacts);
        }
        return list;
    }

    static Intent group(String id, String... numbers) {
        // Every group chat opened this way is named Team; the tests only vary its id and numbers.
        return new Intent().putExtra("groupid", id).putExtra("groupname", "Team").putExtra("selectednumbers", numbers);
    }

    /**
     * Gives one digit per button in the order call, video call, add contact, remove: "1101" means
     * every button but add contact is shown.
     */
    static String shown(View row) {
        String s = "";
        int[] ids = {R.id.imageButtonCall, R.id.imageButtonVideoCall, R.id.imageButtonAddToContact, R.id.imageButtonRemove};
        for (int id : ids) {
            s += row.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        }
        return s;
    }

    @Test
    public void ownerOfAnActiveGroupMayRemove() {
        ListView list = members(group("g1", "alice", "5550202", "5550303"));
        assertEquals(3, list.getCount());
        // A fresh row is built for position 1 with no view to reuse.
        View bob = list.getAdapter().getView(1, null, list);
        assertEquals("Bob busy :)", ((TextView) bob.findViewById(R.id.textViewContactName)).getText() + " "
                + ((TextView) bob.findViewById(R.id.textViewContactStatus)).getText());
        assertEquals(android.R.drawable.presence_busy, shadowOf(((ImageView) bob.findViewById(R.id.state)).getDrawable()).getCreatedFromResId());
        // Bob is already a contact, so his row has no add button; the number 5550303 is not, so
        // its row has all four buttons.
        assertEquals("1101", shown(bob));
        View carl = list.getAdapter().getView(2, null, list);
        assertEquals("1111", shown(carl));
        bob.findViewById(R.id.imageButtonCall).performClick();
        bob.findViewById(R.id.imageButtonVideoCall).performClick();
        bob.findViewById(R.id.imageButtonRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The call, video call and remove buttons send their requests in the order they were
        // clicked.
        assertEquals("[startcall=5550202, startvideocall=5550202, removegroupmember=[g1, 5550202]]", sent.toString());
        carl.findViewById(R.id.imageButtonAddToContact).performClick();
        Intent add = shadowOf(chat).getNextStartedActivity();
        // Adding 5550303 starts an INSERT_OR_EDIT activity with the number in the phone extra.
        assertEquals("android.intent.action.INSERT_OR_EDIT 5550303", add.getAction() + " " + add.getStringExtra("phone"));
    }

    @Test
    public void othersMayNotRemove() {
        ListView list = members(group("g2", "5550202", "alice"));
        assertEquals("1100", shown(list.getAdapter().getView(0, null, list)));
        // After alice leaves g1 in the store, g1 shows no remove button either.
        store.updateGroupInfo("g1", "alice", "leave", 1, 2);
        SIPProvider.getFeatures().VIDEO = false;
        list = members(group("g1", "5550202", "5550303"));
        assertEquals("1000", shown(list.getAdapter().getView(0, null, list)));
        // A one-to-one chat lists only the other party and hides the group name.
        list = members(new Intent().putExtra("number", "5550202"));
        assertEquals(1, list.getCount());
        assertEquals("1000", shown(list.getAdapter().getView(0, null, list)));
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.textViewGroupname).getVisibility());
    }
}
