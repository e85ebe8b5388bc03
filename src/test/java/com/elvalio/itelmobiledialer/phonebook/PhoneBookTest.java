/*
 * Exercises the phone book tab under Robolectric. setUp registers a contacts provider under
 * com.android.contacts and fills it, turns free calls on and IM off, marks 5550203 as present, and
 * records each backend request into sent. open() builds the tab with a RootActivity as its parent,
 * so a back press that leaves the tab shows up as the root moving its task back. Contact loaders
 * query off the main thread, so list() polls the main looper and real time until a list settles at
 * the expected row count. openDetails() and the tests build on list() to check sorting, search,
 * the side index, the details pane with its call, SMS and IM buttons, favourites, and back
 * handling.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestBackend;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.ContactsStandIn;

// The phone book tab on Ann, Bob (two numbers, app user) and Carl; Dora has no number and is not listed.
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Backend requests in the order they were sent, each written as action=number, e.g.
     * startcall=5550202.
     */
    private final List<String> sent = new ArrayList<String>();
    private RootActivity root;
    private PhoneBookContainerActivity activity;
    /**
     * Row ids returned when Ann and Bob are inserted; used for the favourite checks, the edit Uri
     * and the details intent.
     */
    private String annId;
    private String bobId;

    private String contact(String name, String... numbers) {
        // Inserts a contact whose lookup key is built from its name, and returns the new contact
        // id as a string.
        return TestBackend.contact(name, name + "-key", numbers);
    }

    @Before
    public void setUp() {
        // Must be registered before the inserts below, which go through this provider.
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        // Inserted out of alphabetical order, so the list's A–Z order comes from its own sorting.
        contact("Carl", "5550303");
        annId = contact("Ann", "555 0101");
        // Bob's first number is formatted; the requests carry it as 5550202, so only its digits
        // are sent.
        bobId = contact("Bob", "(555) 020-2", "5550203");
        contact("Dora");
        // With IM off the subscribed tab stays GONE; twoPaneStarTabsAndSelection turns IM on for
        // its own run.
        SIPProvider.freeCallEnabled = true;
        SIPProvider.getConfiguration().IM = false;
        // Marking Bob's second number as present gives Bob the app badge and puts 5550203 into the
        // subscribed list.
        CallLogStore.getInstance(context).updatePresence("5550203", 1, "");
        TestBackend.recordRequests(sent);
        // Only built, never set up; it serves as the tab's parent and records moving its task
        // back.
        root = Robolectric.buildActivity(RootActivity.class).get();
    }

    private void open() {
        ActivityController<PhoneBookContainerActivity> controller = Robolectric.buildActivity(PhoneBookContainerActivity.class);
        activity = controller.get();
        // The parent has to be set before setup(), so that the tab is created already knowing its
        // root.
        shadowOf(activity).setParent(root);
        controller.setup();
    }

    // Runs the main looper until the list shows count rows (loaders query on a background thread).
    private ListView list(int id, int count) {
        // Up to 100 rounds, each of 20 ms looper time and a 20 ms real pause, about four seconds
        // in all before failing. A list counts as ready when its count matches, no layout is
        // pending, and it has child views unless count is 0, so callers can use getChildAt at
        // once.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ListView list = (ListView) activity.findViewById(id);
            if (list != null && list.getCount() == count && !list.isLayoutRequested() && (count == 0 || list.getChildCount() > 0)) {
                return list;
            }
            TestBackend.pause(20);
        }
        throw new AssertionError("list " + id + " never had " + count + " rows");
    }

    private String name(ListView list, int row) {
        // Column 1 of the row's cursor; the assertions show it holds the display name.
        return ((Cursor) list.getItemAtPosition(row)).getString(1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // idle() runs what is already due without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView openDetails(ListView list, int row, int numbers) {
        // Taps the contact row, then waits for the details number list to hold the given count of
        // numbers.
        list.getChildAt(row).performClick();
        return list(R.id.phoneno, numbers);
    }

    private View options() {
        return activity.findViewById(R.id.show_options_layout);
    }

    @Test
    public void listsSortedContactsWithBadgeAndSearches() {
        open();
        ListView list = list(android.R.id.list, 3);
        assertEquals("Ann", name(list, 0));
        assertEquals("Bob", name(list, 1));
        assertEquals("Carl", name(list, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.subscribed_numbers_tab).getVisibility());
        // Row 1 is Bob, whose present number earns the ic_phonebook_inaani badge; Ann in row 0
        // gets the transparent drawable.
        assertEquals(R.drawable.ic_phonebook_inaani,
                shadowOf(((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.callfree)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_phonebook_transparent,
                shadowOf(((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.callfree)).getDrawable()).getCreatedFromResId());

        ((TextView) activity.findViewById(R.id.searchText)).setText("bo");
        // "bo" leaves only Bob, clearing the search brings all three back, and "555030" matches
        // Carl by his number 5550303.
        assertEquals("Bob", name(list(android.R.id.list, 1), 0));
        ((TextView) activity.findViewById(R.id.searchText)).setText("");
        list(android.R.id.list, 3);
        ((TextView) activity.findViewById(R.id.searchText)).setText("555030");
        assertEquals("Carl", name(list(android.R.id.list, 1), 0));

        click(R.id.add_contact);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals(Contacts.CONTENT_URI, add.getData());
    }

    @Test
    public void sideIndexJumpsToLetter() {
        // Adds Dex to Zex, 23 contacts each numbered from its letter code (for 'D', 68 gives
        // 55568). With Ann, Bob and Carl that makes 26 rows, one per initial.
        for (char c = 'D'; c <= 'Z'; c++) {
            contact(c + "ex", "555" + (int) c);
        }
        open();
        ListView list = list(android.R.id.list, 26);
        View side = activity.findViewById(R.id.side_index);
        // Height × 12.5 / 26 lands in the middle of the 13th of 26 equal slots, the one for M.
        float y = side.getHeight() * 12.5f / 26;
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView label = (TextView) activity.findViewById(R.id.scroll_text);
        assertEquals("M", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Mex", name(list, list.getFirstVisiblePosition()));
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // Lifting the finger hides the letter label again.
        assertEquals(View.INVISIBLE, label.getVisibility());
    }

    @Test
    public void detailsSendCallSmsAndIms() {
        open();
        // Opens Bob, row 1, who has two numbers.
        ListView numbers = openDetails(list(android.R.id.list, 3), 1, 2);
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.display_name)).getText().toString());
        assertEquals("(555) 020-2", numbers.getItemAtPosition(0));
        assertEquals("5550203", numbers.getItemAtPosition(1));

        int[] buttons = { R.id.call_button, R.id.sms_button, R.id.ims_button };
        // For each button, tapping the first number shows the options panel and the button hides
        // it again. Each button sends one request for that number, digits only.
        for (int b : buttons) {
            numbers.getChildAt(0).performClick();
            assertEquals(View.VISIBLE, options().getVisibility());
            click(b);
            assertEquals(View.GONE, options().getVisibility());
        }
        assertEquals("[startcall=5550202, startsms=5550202, startims=5550202]", sent.toString());

        click(R.id.edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The edit intent points at Bob's own contact Uri, built from the id returned at insert.
        assertEquals(Contacts.CONTENT_URI + "/" + bobId, edit.getData().toString());
    }

    @Test
    public void backClosesOptionsThenDetailsThenGoesToRoot() {
        open();
        // Opens Ann, row 0, who has one number.
        ListView numbers = openDetails(list(android.R.id.list, 3), 0, 1);
        numbers.getChildAt(0).performClick();
        // Back closes one level at a time: first the options panel, then the details, and only the
        // third press moves the root's task back. The tab itself is not finished.
        activity.onBackPressed();
        assertEquals(View.GONE, options().getVisibility());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.display_name)).getText().toString());
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.display_name));
        list(android.R.id.list, 3);
        assertFalse(shadowOf(root).isTaskMovedToBack());
        activity.onBackPressed();
        assertTrue(shadowOf(root).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    // Two panes, IM on: app contacts tab; the star fills the favourites tab; a tap in one list clears the other's checked row.
    @Test
    @Config(qualifiers = "land")
    public void twoPaneStarTabsAndSelection() {
        // With IM on, the second page of the view pager lists app users; only 5550203 is present,
        // so it is the first row.
        SIPProvider.getConfiguration().IM = true;
        open();
        ListView contacts = list(android.R.id.list, 3);
        Cursor subscribed = (Cursor) ((ListView) ((ViewGroup) activity.findViewById(R.id.viewPager)).getChildAt(1)).getItemAtPosition(0);
        assertEquals("5550203", subscribed.getString(subscribed.getColumnIndex("number")));
        contacts.getChildAt(0).performClick();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.display_name)).getText().toString());
        // Starring Ann makes her a favourite and fills the favourites list with one row.
        click(R.id.fav);
        assertTrue(ContactUtils.isFavorite(context, annId));
        ListView favourites = list(R.id.favorite, 1);

        click(R.id.favourites_tab);
        TextView all = (TextView) activity.findViewById(R.id.all_tab);
        TextView fav = (TextView) activity.findViewById(R.id.favourites_tab);
        // The chosen tab's text turns white and the other tab's turns black.
        assertEquals(context.getResources().getColor(R.color.white), fav.getCurrentTextColor());
        assertEquals(context.getResources().getColor(R.color.black), all.getCurrentTextColor());

        // Checking a row in one list clears the checked row in the other, in both directions.
        favourites.getChildAt(0).performClick();
        assertEquals(0, favourites.getCheckedItemPosition());
        assertEquals(ListView.INVALID_POSITION, contacts.getCheckedItemPosition());
        contacts.getChildAt(1).performClick();
        assertEquals(1, contacts.getCheckedItemPosition());
        assertEquals(ListView.INVALID_POSITION, favourites.getCheckedItemPosition());
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.display_name)).getText().toString());

        // Starring Bob too gives two favourites. In two panes a single back press already leaves
        // the tab.
        click(R.id.fav);
        list(R.id.favorite, 2);
        activity.onBackPressed();
        assertTrue(shadowOf(root).isTaskMovedToBack());
    }

    @Test
    public void detailsActivityCallsAndFinishes() {
        // Starts the standalone details activity directly, with the name and a numeric _id extra.
        Intent intent = new Intent(context, ShowDetailsActivity.class).putExtra("name", "Ann").putExtra("_id", Long.parseLong(annId));
        ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
        ListView numbers = (ListView) details.findViewById(R.id.phoneno);
        // Gives the number list time to load before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Ann", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
        assertEquals(1, numbers.getCount());
        details.findViewById(R.id.fav).performClick();
        assertTrue(ContactUtils.isFavourite(context, annId));
        numbers.getChildAt(0).performClick();
        // Calling from here sends Ann's number as 5550101, with the space removed, and finishes
        // the details activity.
        details.findViewById(R.id.call_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[startcall=5550101]", sent.toString());
        assertTrue(details.isFinishing());
    }
}
