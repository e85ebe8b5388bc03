/*
 * Drives the Money tab end to end under Robolectric. open() starts the loopback backend with money
 * features, creates the dialer service and waits for it to be ready, makes async tasks run inline,
 * and sets up the activity. confirmation() builds on open() by filling and submitting the transfer
 * form, and transfer() confirms with a password in the dialog. The checks read views, spinner
 * items, alert text, and the backend user's balance and SMS outbox. The service, the activity
 * controller and the switch are fields shared by the helpers and tearDown, which destroys them and
 * stops the backend.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestBackend;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.Switch;

// The Money tab against the backend on loopback; its tasks run at once, so each step is followed by idle().
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {
    /**
     * Kept so that tearDown can destroy the service after each test.
     */
    ServiceController<DialerService> service;
    ActivityController<MoneyTransferActivity> controller;
    MoneyTransferActivity activity;
    /**
     * Handle to the running backend; balance() reads its users and one test counts its SMS outbox.
     */
    Switch sw;

    // The backend, the dialer service (it takes MONEY_URL from the switch's features), then the tab.
    void open() throws Exception {
        // Set before the activity is built; tearDown clears it so that it does not carry into
        // other tests.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // MONEY_880 gives Bangladesh with services Wallet (Personal, Agent) and Bank (Savings), as
        // the spinner checks show. MONEY_977 gives Nepal with no services, so choosing it empties
        // both dependent spinners.
        sw = TestBackend.start("MONEY_CURRENCY=USD", "MONEY_FEE=0.10", "MONEY_880=Bangladesh|Wallet:Personal,Agent|Bank:Savings",
                "MONEY_977=Nepal");
        service = Robolectric.buildService(DialerService.class).create();
        // Waits for the service's STUN-processed message, so the service is set up before the tab
        // opens.
        TestBackend.await("broadcast_message_stun_processed=");
        // Runs each AsyncTask body on the calling thread, so a network task finishes inside the
        // click that starts it and idle() only has to deliver the posted results.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable r) {
                r.run();
            }
        });
        controller = Robolectric.buildActivity(MoneyTransferActivity.class).setup();
        activity = controller.get();
        idle();
    }

    // A filled form submitted: the confirmation page
    void confirmation(String amount) throws Exception {
        open();
        // Opens the empty form. The spinners keep their first entries, Bangladesh and Wallet
        // (Personal), which the confirmation text then shows.
        click(R.id.new_transfer);
        ((EditText) view(R.id.transaction_number)).setText("5550101");
        ((EditText) view(R.id.amount)).setText(amount);
        ((EditText) view(R.id.notification_number)).setText("5550102");
        click(R.id.submit_button);
    }

    /**
     * Presses confirm, types the password into the dialog that opens, and presses its OK. The
     * dialog is returned so that a test can read its error line or see that it is still showing.
     */
    Dialog transfer(String password) {
        click(R.id.confirm_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.confirmation_password)).setText(password);
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        return dialog;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // aClosedTabTakesNoMoreDialerNews destroys its first controller early and builds a fresh
        // one, so this call always has a live activity to end.
        controller.destroy();
        service.destroy();
        TestBackend.stop();
    }

    void idle() {
        // Advances the main looper clock by 200 ms and runs what falls due. That is enough for
        // posted results, but far short of the 60 seconds that serverDownShowsNotConnected waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Lists the spinner adapter's entries in order, e.g. [Wallet, Bank]; an empty adapter gives
     * [].
     */
    String items(int id) {
        Adapter adapter = ((Spinner) view(id)).getAdapter();
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items.toString();
    }

    void select(int id, int position) {
        ((Spinner) view(id)).setSelection(position);
        idle();
    }

    String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    double balance() {
        // Balance of the backend user alice; the tests expect 5.0 before any transfer.
        return sw.users.get("alice").balance;
    }

    @Test
    public void countriesAndServicesFillTheSpinners() throws Exception {
        open();
        click(R.id.new_transfer);
        assertEquals("[Bangladesh, Nepal]", items(R.id.country_name));
        assertEquals("[Wallet, Bank]", items(R.id.transaction_type));
        assertEquals("[Personal, Agent]", items(R.id.account_type));
        // Choosing Bank, the second service, replaces the account types with its own single entry.
        select(R.id.transaction_type, 1);
        assertEquals("[Savings]", items(R.id.account_type));
        select(R.id.country_name, 1); // offers nothing
        assertEquals("[]", items(R.id.transaction_type));
        assertEquals("[]", items(R.id.account_type));
    }

    @Test
    public void aClosedTabTakesNoMoreDialerNews() throws Exception {
        open();
        // Takes the activity through the whole end of its life before the broadcast. Any receiver
        // still registered would put "late" into the info line.
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter")
                .putExtra("com.elvalio.itelmobiledialer.message.update_info", "late"));
        idle();
        assertNotEquals("late", text(R.id.info));
        controller = Robolectric.buildActivity(MoneyTransferActivity.class).setup(); // for tearDown
    }

    @Test
    public void costShowsOnConfirmationAndBackReturns() throws Exception {
        confirmation("1.00");
        assertEquals("Send 1.00 USD to 5550101 in Bangladesh by Wallet (Personal), fee 0.10",
                text(R.id.money_transfer_confirmation_message_holder));
        assertEquals("Bangladesh", text(R.id.country_name));
        assertEquals("Amount (USD)", text(R.id.amount_label));
        // 1.15 is the amount 1.00 plus the 0.10 fee plus the 0.05 SMS cost for the notification
        // number.
        assertEquals("1.15", text(R.id.total_cost));
        assertEquals("0.05", text(R.id.sms_cost));
        assertEquals("5550102", text(R.id.notification_number));
        // Back on the confirmation page returns to the form with the spinners still filled. A
        // second back reaches the screen holding new_transfer, and nothing has been charged.
        click(R.id.back_button);
        assertEquals("[Wallet, Bank]", items(R.id.transaction_type));
        activity.onBackPressed();
        idle();
        assertNotNull(view(R.id.new_transfer));
        assertEquals(5.0, balance(), 0);
    }

    @Test
    public void wrongPasswordIsRefusedLocally() throws Exception {
        confirmation("1.00");
        // The password is refused without changing the balance, and the dialog stays open showing
        // the error.
        Dialog dialog = transfer("wrong");
        assertEquals("Password is not correct", ((TextView) dialog.findViewById(R.id.error_message_holder)).getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals(5.0, balance(), 0);
    }

    @Test
    public void transferLowersTheBalanceAndIsReported() throws Exception {
        confirmation("1.00");
        transfer("pw");
        // 3.85 is the starting 5.00 less the 1.15 total. The single SMS goes to the notification
        // number.
        assertEquals("Sent 1.00 USD to 5550101 in Bangladesh by Wallet (Personal). Balance: 3.85", alert());
        assertEquals(3.85, balance(), 1e-9);
        assertEquals(1, sw.smsOutbox.size());
        // Dismissing the success alert shows the report line, which repeats the cost of 1.15.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(text(R.id.report), text(R.id.report).contains("1.00 USD to 5550101 in Bangladesh by Wallet (Personal), cost 1.15"));
    }

    @Test
    public void transferOverTheBalanceIsRefused() throws Exception {
        confirmation("9.00");
        transfer("pw");
        // 9.15 is the amount 9.00 plus the 0.10 fee and the 0.05 SMS cost, which is more than the
        // 5.00 balance.
        assertEquals("Refused: the balance 5.00 is less than 9.15", alert());
        assertEquals(5.0, balance(), 0);
    }

    @Test
    public void serverDownShowsNotConnected() throws Exception {
        confirmation("1.00");
        // Stopping the backend after the confirmation page has loaded makes the transfer's
        // connection close partway through.
        sw.stop();
        transfer("pw");
        assertEquals("Connection closed", ShadowToast.getTextOfLatestToast());
        // Sixty seconds of looper time lets the pending transfer give up and report that it is
        // still processing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(activity.getString(R.string.your_transaction_is_processing_check_status_later), alert());
        // A second attempt, with the backend gone, is refused before anything is sent.
        click(R.id.confirm_button);
        assertEquals("Not connected to server", alert());
    }
}
