/*
 * Robolectric tests that run the dialer's root screen, dial pad, signup and SMS screens against
 * DialerService and the loopback backend from TestBackend. Each test starts the backend, keeps
 * what start returns in sw, builds the service, and uses await to block until the service
 * announces a given event string such as a registration status. The test then acts on views and
 * checks preferences, toasts, started intents or the records kept in sw. tearDown destroys
 * whatever controller is in service and then stops the backend, so every test must assign service
 * before it ends.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.TestBackend.await;
import static com.elvalio.itelmobiledialer.TestBackend.idle;
import static com.elvalio.itelmobiledialer.TestBackend.send;
import static com.elvalio.itelmobiledialer.TestBackend.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestBackend;
import com.elvalio.itelmobiledialer.TestBackend.Peer;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import standin.Switch;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    /**
     * Application context from Robolectric, shared by every test in the class.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The "MobileDialer" preferences in mode 0; tests clear or read the keys the app keeps here:
     * op_code, username, password and TEMP_PIN.
     */
    final SharedPreferences prefs = context.getSharedPreferences("MobileDialer", 0);
    /**
     * Set by each test; tearDown calls destroy on it without a null check.
     */
    ServiceController<DialerService> service;
    /**
     * Holds what TestBackend.start returned; tests reach into its users map and smsOutbox list to
     * set or check backend state.
     */
    Switch sw;

    // Taps the view showing this text.
    static void tap(View v, String text) {
        // Walks the tree depth first and clicks every TextView whose text matches, not only the
        // first one; buttons match here because they are TextViews.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tap(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * not in the layout.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the backend stops, so its shutdown still has a backend
        // to talk to.
        service.destroy();
        TestBackend.stop();
    }

    @Test
    public void launchStartsTheServiceAndAsksForTheOperatorCode() throws Exception {
        sw = TestBackend.start();
        Peer bob = new Peer("bob");
        // With no stored operator code, the service has to ask for one, which brings up the dialog
        // handled below.
        prefs.edit().remove("op_code").commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ShadowTabHost tabs = shadowOf(root.getTabHost());
        // screens and names are parallel arrays: the tab tagged names[i] must launch screens[i],
        // and the loop checks all five pairs.
        Class[] screens = {ITelMobileDialerGUI.class, CallLogActivity.class, PhoneBookContainerActivity.class,
                IMSFragmentActivity.class, MoneyTransferActivity.class};
        String[] names = {"Dial pad", "Call log", "Contacts", "Messages", "Money"};
        for (int i = 0; i < 5; i++) {
            assertEquals(screens[i].getName(), ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag(names[i]))).getContentAsIntent().getComponent().getClassName());
        }
        // Setting up RootActivity must have started DialerService; that same intent is reused to
        // build the service, so the service gets what the activity sent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DialerService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(DialerService.class, start).create();
        await("get_operator=");
        // The dialog's custom view is the EditText that takes the code, and the positive button
        // stores it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("77");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Registration finishing shows that the code was accepted; op_code must hold exactly what
        // was typed.
        await("update_display_status=Registered");
        assertEquals("77", prefs.getString("op_code", ""));
        assertEquals("Loopback", root.getTitle().toString());

        // bob sends alice a message; the Messages tab is not current, so its indicator gets the
        // "(new)" mark.
        bob.send("MESSAGE alice", "m1", "", "hello");
        await("show_tab_notification=");
        TextView messages = (TextView) ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag("Messages")))
                .getIndicatorAsView();
        assertEquals("Messages (new)", messages.getText().toString());
        // Switching to the Messages tab clears the mark from its indicator.
        root.getTabHost().setCurrentTabByTag("Messages");
        assertEquals("Messages", messages.getText().toString());

        // Back on the root moves the task to the background and does not finish the activity.
        root.handleBackPressed();
        assertTrue(shadowOf(root).isTaskMovedToBack() && !root.isFinishing());
        // The stop_registration_and_unpublish extra makes the service announce exit, which
        // finishes the root; the start id 2 follows the first start.
        service.withIntent(new Intent().putExtra("stop_registration_and_unpublish", "")).startCommand(0, 2);
        await("exit=exit");
        assertTrue(root.isFinishing());
        // The old service is destroyed here because the next line replaces the controller;
        // tearDown destroys only the new one.
        service.destroy();
        // With no active network, a fresh service announces that the network is unavailable and
        // the root shows a toast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        service = Robolectric.buildService(DialerService.class).create();
        await("newtork_unavialble=");
        assertEquals("No network available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialPadCallsTopsUpAndRefreshes() throws Exception {
        // Start arguments are key=value settings for the backend; this one adds the 5551000
        // account, and the callee peer takes that number.
        sw = TestBackend.start("USER=5551000,pw,1.00");
        Peer callee = new Peer("5551000");
        // The dial pad is set up as a child of RootActivity, the way a tab hosts it; setParent
        // must come before setup.
        RootActivity root = Robolectric.buildActivity(RootActivity.class).create().get();
        ActivityController<ITelMobileDialerGUI> c = Robolectric.buildActivity(ITelMobileDialerGUI.class);
        shadowOf(c.get()).setParent(root);
        ITelMobileDialerGUI pad = c.setup().get();
        service = Robolectric.buildService(DialerService.class).create();
        await("update_display_status=Registered");
        assertEquals("Registered", text(pad, R.id.status));
        assertEquals(R.drawable.active, shadowOf(((android.widget.ImageView) pad.findViewById(R.id.registration_status))
                .getDrawable()).getCreatedFromResId());
        View keys = pad.findViewById(android.R.id.content);
        // split("") gives one string per character, so nine digits are typed; the two Deletes
        // below remove the trailing "99" and leave 5551000.
        for (String key : "555100099".split("")) {
            tap(keys, key);
        }
        tap(keys, "Delete");
        tap(keys, "Delete");
        assertEquals("5551000", text(pad, R.id.number));
        tap(keys, "Call");
        // idle lets the call request go out before the callee reads it.
        idle();
        String invite = callee.recv();
        assertTrue(invite, invite.startsWith("INVITE 5551000"));
        assertEquals(CallFrameGUIActivity.class.getName(), started().getComponent().getClassName());
        // A 486 reply ends the call without answering it, and the service announces call_finish.
        callee.reply(invite, "486 Busy Here", "");
        await("call_finish=");

        // Changing alice's balance on the backend side shows that Refresh reads it from there
        // rather than from a cached value.
        sw.users.get("alice").balance = 7.25;
        tap(keys, "Refresh balance");
        await("update_balance=Balance: 7.25");
        assertEquals("Balance: 7.25", text(pad, R.id.balance));
        // The top-up adds 2.50 in this setup: 7.25 becomes 9.75.
        tap(keys, "Top up");
        await("update_balance=Balance: 9.75");
        assertEquals("Balance: 9.75", text(pad, R.id.balance));
    }

    @Test
    public void signupRoundTrip() throws Exception {
        // Removing the stored username and password makes the service start the SMS signup screen
        // instead of registering.
        sw = TestBackend.start("AUTO_PROVISION=1", "SIGNUP_NUMBERS=5550100");
        prefs.edit().remove("username").remove("password").commit();
        service = Robolectric.buildService(DialerService.class).create();
        Intent intent = started();
        assertEquals(SignupActivityWithSMS.class.getName(), intent.getComponent().getClassName());
        SignupActivity signup = Robolectric.buildActivity(SignupActivityWithSMS.class, intent).setup().get();
        assertEquals("Enter your phone number", text(signup, R.id.signup_message));
        ((EditText) signup.findViewById(R.id.signup_input)).setText("5550199");
        tap(signup.findViewById(android.R.id.content), "OK");
        // Submitting a number is first acknowledged; a PIN then arrives and the prompt changes.
        await("requesttype=sms_ack");
        await("requesttype=pin_received");
        assertEquals("Enter the PIN", text(signup, R.id.signup_message));
        // The PIN that arrived is read from TEMP_PIN.
        String pin = prefs.getString("TEMP_PIN", "");
        ((EditText) signup.findViewById(R.id.signup_input)).setText("0000".equals(pin) ? "1111" : "0000");
        tap(signup.findViewById(android.R.id.content), "OK");
        await("requesttype=failed");
        assertEquals("Signup failed", text(signup, R.id.signup_message));
        // A failed PIN keeps the screen open so the user can try again.
        assertFalse(signup.isFinishing());
        ((EditText) signup.findViewById(R.id.signup_input)).setText(pin);
        tap(signup.findViewById(android.R.id.content), "OK");
        await("requesttype=success");
        // The correct PIN finishes the signup screen, and the service then registers with the new
        // account.
        assertTrue(signup.isFinishing());
        await("update_display_status=Registered");
    }

    @Test
    public void smsIsSentAndAnEmptyOneRefused() throws Exception {
        sw = TestBackend.start();
        service = Robolectric.buildService(DialerService.class).create();
        await("update_display_status=Registered");
        // Asks the service to open the SMS composer for 5551234; started() returns that activity's
        // intent.
        send("startsms", "5551234");
        NewSMSActivity sms = Robolectric.buildActivity(NewSMSActivity.class, started()).setup().get();
        assertEquals("5551234", text(sms, R.id.sms_to));
        View screen = sms.findViewById(android.R.id.content);
        // Sending with an empty text shows a toast and leaves the composer open.
        tap(screen, "Send");
        assertEquals("Type a message first", ShadowToast.getTextOfLatestToast());
        assertFalse(sms.isFinishing());
        ((EditText) sms.findViewById(R.id.sms_text)).setText("hi");
        tap(screen, "Send");
        assertTrue(sms.isFinishing());
        // A sent SMS is charged, and the service announces the lower balance.
        await("update_balance=Balance: 4.95");
        // The backend records each outgoing SMS as "to: text (from sender)".
        assertEquals("5551234: hi (from alice)", sw.smsOutbox.get(0));
    }
}
