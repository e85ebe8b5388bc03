/*
 * Builds the dial pad screen and keeps it in step through local broadcasts. DialpadUpdateReceiver
 * writes incoming texts and the registration state into the views. The call button hands the typed
 * number to the parent RootActivity, and the service buttons broadcast their tag as a request.
 * Cached static texts are shown on creation, so updates received before the screen existed are not
 * lost.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * The dial pad tab: number entry, call, and the service's info, status and balance texts.
 */
public class ITelMobileDialerGUI extends Activity {
    // The last info and status texts, also shown by the other screens.
    public static String infoText = "";
    public static String statusMessage = "";

    TextView infoView, statusView, balanceView, rateView, numberView;
    ImageView registrationImage;
    /**
     * Created with the activity but registered only in onCreate and unregistered in onDestroy, so
     * updates arrive only while this screen exists.
     */
    private final BroadcastReceiver dialpadReceiver = new DialpadUpdateReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialpad);
        infoView = (TextView) findViewById(R.id.info);
        statusView = (TextView) findViewById(R.id.status);
        balanceView = (TextView) findViewById(R.id.balance);
        rateView = (TextView) findViewById(R.id.rate_duration);
        numberView = (TextView) findViewById(R.id.number);
        registrationImage = (ImageView) findViewById(R.id.registration_status);
        // The cached texts and the SIPProvider registration flag are restored before the receiver
        // is registered, so later broadcasts overwrite them.
        infoView.setText(infoText);
        statusView.setText(statusMessage);
        setRegistered(SIPProvider.registered);
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
    }

    final void setRegistered(boolean registered) {
        registrationImage.setImageResource(registered ? R.drawable.active : R.drawable.inactive);
    }

    /**
     * Appends the pressed key's own label, so each digit key must be a Button whose text is the
     * character to add.
     */
    public void onDigit(View key) {
        numberView.append(((Button) key).getText());
    }

    public void onDelete(View view) {
        CharSequence number = numberView.getText();
        // An empty number is left alone; otherwise the last character is dropped, e.g. 0123
        // becomes 012.
        if (number.length() > 0) {
            numberView.setText(number.subSequence(0, number.length() - 1));
        }
    }

    public void onCall(View view) {
        String number = numberView.getText().toString();
        // An empty number sends nothing. The cast requires this screen to run as a tab inside
        // RootActivity.
        if (number.length() > 0) {
            ((RootActivity) getParent()).callNumber(number);
        }
    }

    // Top-up and balance refresh: the button's tag is the service's key ("topup", "clearbalance").
    public void onServiceRequest(View view) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra((String) view.getTag(), "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }
}
