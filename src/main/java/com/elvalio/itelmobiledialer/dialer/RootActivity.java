/*
 * Hosts five screens as tabs and is the hub they call into. Requests leave as local broadcasts on
 * the dialerguiintent action. DialerService is started on resume whenever the serviceStopped flag
 * is set. A splash receiver listens for as long as the activity exists. The Messages tab's
 * indicator view is kept, so its label can switch between the new and plain text.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * The launcher: starts DialerService and holds the app's screens as tabs.
 */
public class RootActivity extends TabActivity implements TabHost.OnTabChangeListener {
    // Set by DialerService.onDestroy; the service is started again when this screen resumes.
    public static boolean serviceStopped = true;
    /**
     * Listens on the splash_intent action from onCreate until onDestroy.
     */
    private final BroadcastReceiver splashReceiver = new SplashReceiver(this);
    private TextView messagesTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabs = getTabHost();
        addTab(tabs, R.string.tab_dialpad, ITelMobileDialerGUI.class);
        addTab(tabs, R.string.tab_calllog, CallLogActivity.class);
        addTab(tabs, R.string.tab_contacts, PhoneBookContainerActivity.class);
        messagesTab = addTab(tabs, R.string.tab_messages, IMSFragmentActivity.class);
        addTab(tabs, R.string.tab_money, MoneyTransferActivity.class);
        tabs.setOnTabChangedListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
        super.onDestroy();
    }

    /**
     * The OK button's OperatorCodeListener reads this same EditText, saves its trimmed text as
     * op_code and then sends a register request.
     */
    final void askOperatorCode() {
        EditText input = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.opcode).setView(input)
                .setPositiveButton(android.R.string.ok, new OperatorCodeListener(this, input)).show();
    }

    // The Messages tab reads "Messages (new)" from an incoming message until it is opened.
    final void markMessagesTab(boolean mark) {
        messagesTab.setText(mark ? R.string.tab_messages_new : R.string.tab_messages);
    }

    public void onTabChanged(String tabId) {
        // Tab ids are the localized labels set in addTab, so the Messages tab is matched by its
        // label, and opening it clears the new mark.
        if (tabId.equals(getString(R.string.tab_messages))) {
            markMessagesTab(false);
        }
    }

    /**
     * Every outgoing request is one local broadcast on the dialerguiintent action carrying a
     * single key/value extra, e.g. key startcall with the number as value.
     */
    final void sendDialerIntent(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private TextView addTab(TabHost tabs, int label, Class screen) {
        // The indicator is inflated without a parent, and returning it lets callers such as
        // markMessagesTab relabel the tab later.
        TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, null);
        indicator.setText(label);
        tabs.addTab(tabs.newTabSpec(getString(label)).setIndicator(indicator).setContent(new Intent(this, screen)));
        return indicator;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before startService, so repeated resumes do not start the service
        // again until it is set back.
        if (serviceStopped) {
            serviceStopped = false;
            startService(new Intent(this, DialerService.class));
        }
    }

    // Dials through the service, as the "startcall" request of the other screens does.
    public void callNumber(String number) {
        sendDialerIntent("startcall", number);
    }

    /**
     * Opening a number from another screen places the call at once, through the same startcall
     * request.
     */
    public void openNumber(String number) {
        callNumber(number);
    }

    // Back on a tab's root screen leaves the app running in the background.
    public void handleBackKey() {
        moveTaskToBack(true);
    }

    public void handleBackPressed() {
        handleBackKey();
    }
}
