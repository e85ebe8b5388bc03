package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * The launcher: starts DialerService and holds the app's screens as tabs.
 */
public class RootActivity extends TabActivity {
    // Set by DialerService.onDestroy; the service is started again when this screen resumes.
    public static boolean serviceStopped = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabs = getTabHost();
        addTab(tabs, R.string.tab_dialpad, ITelMobileDialerGUI.class);
        addTab(tabs, R.string.tab_calllog, CallLogActivity.class);
        addTab(tabs, R.string.tab_contacts, PhoneBookContainerActivity.class);
        addTab(tabs, R.string.tab_messages, IMSFragmentActivity.class);
        addTab(tabs, R.string.tab_money, MoneyTransferActivity.class);
    }

    private void addTab(TabHost tabs, int label, Class screen) {
        String text = getString(label);
        tabs.addTab(tabs.newTabSpec(text).setIndicator(text).setContent(new Intent(this, screen)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (serviceStopped) {
            serviceStopped = false;
            startService(new Intent(this, DialerService.class));
        }
    }

    // Dials through the service, as the "startcall" request of the other screens does.
    public void callNumber(String number) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("startcall", number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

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
