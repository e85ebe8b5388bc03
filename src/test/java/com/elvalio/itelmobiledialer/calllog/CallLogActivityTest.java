/*
 * Robolectric tests that drive CallLogActivity, attached to a RootActivity parent, against call
 * rows seeded into CallLogStore. Each test seeds rows, calls open() to set the static VOIP and
 * CALLTHROUGH flags and run the activity lifecycle, and then calls settle() after each interaction
 * so that loads posted to the main looper reach the lists before the assertions. The flags decide
 * whether the screen shows one dated list or three tabbed pages split by call type. tearDown()
 * clears the flags because they outlive each test.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestBackend;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ContactsStandIn;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The screen's pages list the rows seeded here, as the counts asserted in each test show.
     */
    private final CallLogStore store = CallLogStore.getInstance(app);
    /**
     * Taken once per test, so seeded call times are fixed offsets from one instant; for example,
     * calls() places row i at now minus i seconds.
     */
    private final long now = System.currentTimeMillis();
    private RootActivity root;
    private ActivityController<CallLogActivity> controller;
    private CallLogActivity screen;

    @Before
    public void setUp() {
        // loads run inline, their results are posted to the main looper as on a device
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                task.run();
            }
        });
        // Registers ContactsStandIn under the contacts authority, so that number-to-name lookups
        // made by the screen resolve against it.
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
    }

    @After
    public void tearDown() {
        // These flags are static state on the shared stun info, so they must be reset or the next
        // test would open with three pages.
        SIPProvider.getStunInfo().VOIP = false;
        SIPProvider.getStunInfo().CALLTHROUGH = false;
    }

    private void open(boolean voipAndCallThrough) {
        // The flags must be set before the activity is built, because the page count is fixed when
        // it is set up: false gives one page and true gives three.
        SIPProvider.getStunInfo().VOIP = voipAndCallThrough;
        SIPProvider.getStunInfo().CALLTHROUGH = voipAndCallThrough;
        // The root activity is only built, never created; it exists to be the parent whose task
        // the back key moves.
        root = Robolectric.buildActivity(RootActivity.class).get();
        controller = Robolectric.buildActivity(CallLogActivity.class);
        // The parent is attached before setup() runs the lifecycle, so the activity already has it
        // when it creates and resumes.
        shadowOf(controller.get()).setParent(root);
        screen = controller.setup().get();
        // Runs the results of the first loads, which were posted to the main looper, so the lists
        // are filled before any assertion.
        settle();
    }

    private static void settle() {
        // Advances the paused main looper by one second, which runs every posted task and every
        // delayed task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    private static View row(ListView list, int position) {
        // getChildAt indexes only the visible children, so the adapter position is shifted by the
        // first visible one; for example, position 115 with 110 first visible is child 5.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void calls(int count, int type) {
        for (int i = 0; i < count; i++) {
            // Numbers run 5550, 5551 and so on, each one second older than the last, and every
            // call lasts 65 seconds.
            store.addCallLog("555" + i, type, now - 1000 * i, 65);
        }
    }

    @Test
    public void oneDatedPageWithoutVoipAndCallThrough() {
        // Only 5551 gets a contact, so one row shows a name and the other falls back to its
        // number.
        TestBackend.contact("Ann", null, "5551");
        store.addCallLog("5550", 1, now, 65);
        // 86400000 ms is one day, which puts this row under the Yesterday header while the first
        // row stays under Today.
        store.addCallLog("5551", 3, now - 86400000L, 65);
        open(false);

        // With both flags off there is a single page, and the tab strip is hidden.
        assertEquals(1, screen.fragments.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_history).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.calllog_tabs).getVisibility());
        ListView list = screen.allCallsFragment.listView;
        assertEquals(2, list.getCount());
        View today = row(list, 0);
        View yesterday = row(list, 1);
        assertEquals("Today", text(today, R.id.header));
        assertEquals("5550", text(today, R.id.pcl_name));
        // An unmatched number is shown as the name, and the number field reads Unknown.
        assertEquals("Unknown", text(today, R.id.pcl_number));
        // The same 65 seconds is shown as 01:05 in one row and as 1 min 5 sec in the other.
        assertEquals("01:05", text(today, R.id.pcl_duration));
        // A type 1 row uses the platform incoming-call icon.
        assertEquals(android.R.drawable.sym_call_incoming, shadowOf(today.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());
        assertEquals("Yesterday", text(yesterday, R.id.header));
        assertEquals("Ann", text(yesterday, R.id.pcl_name));
        assertEquals("5551", text(yesterday, R.id.pcl_number));
        assertEquals("1 min 5 sec", text(yesterday, R.id.pcl_duration));
    }

    @Test
    public void threePagesByTypeFollowTabsAndEndEditModeWhenLeft() {
        // Three type 0 rows and two type 3 rows: the all page lists all five, the VOIP page lists
        // the type 0 rows and the access number page lists the type 3 rows.
        calls(3, 0);
        calls(2, 3);
        open(true);

        assertEquals(3, screen.fragments.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calllog_tabs).getVisibility());
        assertEquals(5, screen.allCallsFragment.listView.getCount());
        assertEquals(3, screen.voipFragment.listView.getCount());
        assertEquals(2, screen.accessNumberFragment.listView.getCount());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);

        // The tabs map to pager items 0, 1 and 2; the selected tab's text turns white and the
        // others turn black.
        click(R.id.voip_call_tab);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, screen.tabMiddle.getCurrentTextColor());
        assertEquals(Color.BLACK, screen.tabLeft.getCurrentTextColor());
        // The delete button puts only the current page into edit mode, and leaving that page
        // through another tab ends it.
        click(R.id.delete_call_log);
        assertTrue(screen.voipFragment.editMode);
        click(R.id.access_number_tab);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(screen.voipFragment.editMode);
        click(R.id.delete_call_log);
        assertTrue(screen.accessNumberFragment.editMode);
        click(R.id.all_tab);
        assertFalse(screen.accessNumberFragment.editMode);
        assertEquals(Color.WHITE, screen.tabLeft.getCurrentTextColor());
    }

    @Test
    public void theLastRowLoadsFiftyMoreUntilNothingIsAdded() {
        calls(120, 1);
        open(false);
        ListView list = screen.allCallsFragment.listView;
        // The first load shows 50 of the 120 rows.
        assertEquals(50, list.getCount());
        // Each jump to the last row asks for 50 more: 50 to 100, then 100 to 120 with only 20
        // left, and then a load that adds nothing.
        int[] counts = {100, 120, 120};
        for (int count : counts) {
            list.setSelection(list.getCount() - 1);
            settle();
            assertEquals(count, list.getCount());
        }
        // noNewRows is set once a load adds no rows; the last index, 119, is then on screen.
        assertTrue(screen.allCallsFragment.noNewRows);
        assertEquals(119, list.getLastVisiblePosition());
    }

    @Test
    public void tapCallsThroughTheServiceAndInEditModeTicksRowsToDelete() {
        final List<String> dialled = new ArrayList<String>();
        // Records the number carried in the startcall extra of each dial broadcast that the screen
        // sends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                dialled.add(intent.getStringExtra("startcall"));
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        calls(3, 0);
        open(false);
        ListView list = screen.allCallsFragment.listView;
        // Rows are newest first, so row 1 is 5551; outside edit mode a tap dials that number.
        row(list, 1).findViewById(R.id.log_item).performClick();
        settle();
        assertEquals("5551", dialled.get(0));

        click(R.id.delete_call_log);
        assertTrue(screen.allCallsFragment.editMode);
        // In edit mode, taps tick rows 0 and 2 (5550 and 5552) instead of dialling, which the
        // single recorded dial below confirms.
        row(list, 0).findViewById(R.id.log_item).performClick();
        row(list, 2).findViewById(R.id.log_item).performClick();
        // take_action deletes the ticked rows and leaves edit mode, so only 5551 remains.
        click(R.id.take_action);
        assertFalse(screen.allCallsFragment.editMode);
        assertEquals(1, list.getCount());
        assertEquals("5551", text(row(list, 0), R.id.pcl_name));
        assertEquals(1, dialled.size());

        click(R.id.delete_call_log);
        // Edit mode does not survive a pause and resume of the activity.
        controller.pause().resume();
        assertFalse(screen.allCallsFragment.editMode);
    }

    @Test
    public void longPressOffersDeleteForThatRow() {
        calls(3, 0);
        open(false);
        ListView list = screen.allCallsFragment.listView;
        // A long press opens a dialog whose first item is Delete, and choosing it removes only the
        // pressed row.
        row(list, 1).findViewById(R.id.log_item).performLongClick();
        settle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu.getListView()).performItemClick(0);
        settle();
        assertEquals(2, list.getCount());
        // With 5551 gone, 5552 moves up into row 1.
        assertEquals("5552", text(row(list, 1), R.id.pcl_name));
    }

    @Test
    public void selectAllDeletesTheVoipPageOnly() {
        calls(3, 0);
        calls(2, 3);
        open(true);
        click(R.id.voip_call_tab);
        click(R.id.delete_call_log);
        // Select all ticks every row on the VOIP page, and take_action is found in that page's own
        // view.
        screen.voipFragment.selectAllBox.performClick();
        screen.voipFragment.getView().findViewById(R.id.take_action).performClick();
        settle();
        assertEquals(0, screen.voipFragment.listView.getCount());
        // Removing the three type 0 rows leaves two rows on the all page and leaves the access
        // number page untouched.
        assertEquals(2, screen.allCallsFragment.listView.getCount());
        assertEquals(2, screen.accessNumberFragment.listView.getCount());
    }

    @Test
    public void emptyLogStaysOutOfEditModeAndBackGoesToRoot() {
        open(false);
        // With no rows, the delete button does not start edit mode, and the select-all header
        // stays hidden.
        click(R.id.delete_call_log);
        assertFalse(screen.allCallsFragment.editMode);
        assertEquals(View.GONE, screen.findViewById(R.id.select_all_header).getVisibility());

        // The back key sends the parent root activity's task to the back instead of just finishing
        // this screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(root).isTaskMovedToBack());
    }
}
