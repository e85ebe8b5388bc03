/*
 * Shows the recipient from the "to1" extra and, on send, broadcasts the recipient and the text on
 * the dialer GUI action, then closes.
 */
package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * Writes an SMS to the number in "to1"; the service sends it ("sendsms" = {to, text}).
 */
public class NewSMSActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sms);
        ((TextView) findViewById(R.id.sms_to)).setText(getIntent().getStringExtra("to1"));
    }

    public void onSend(View view) {
        String text = ((EditText) findViewById(R.id.sms_text)).getText().toString();
        // Text made only of whitespace counts as empty: a toast shows and the screen stays open.
        if (text.trim().length() == 0) {
            Toast.makeText(this, R.string.sms_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("sendsms", new String[] { getIntent().getStringExtra("to1"), text });
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // The screen closes right after the broadcast, so the outcome of the send is not shown
        // here.
        finish();
    }
}
