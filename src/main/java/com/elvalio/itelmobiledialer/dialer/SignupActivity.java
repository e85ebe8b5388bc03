/*
 * Runs a two-step signup screen. It sends the typed phone number, then the typed PIN, to the
 * dialer service as local broadcasts, and updates its prompt as the service's replies come back
 * through a SignupReceiver. The one piece of state is pinStep. It stays false until a
 * "pin_received" reply arrives, and it decides which extra key onSubmit uses. The receiver is
 * registered in onCreate after the views exist and is unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * Signup: the phone number goes to the service ("signup"), then the PIN ("signup_confirm");
 * the service's replies come as "requesttype" on the signup intent.
 */
public class SignupActivity extends Activity {
    EditText input;
    TextView message;
    /**
     * Set to true only by a "pin_received" reply and never reset here, so every later submit is
     * treated as a PIN.
     */
    boolean pinStep = false;
    private final BroadcastReceiver signupReceiver = new SignupReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        input = (EditText) findViewById(R.id.signup_input);
        message = (TextView) findViewById(R.id.signup_message);
        message.setText(R.string.signup_enter_phone);
        // Registered after input and message are assigned, because onSignupEvent writes to both.
        LocalBroadcastManager.getInstance(this).registerReceiver(signupReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
    }

    public void onSubmit(View view) {
        String text = input.getText().toString().trim();
        // Empty or whitespace-only input sends nothing. For example, "  " trims to length 0.
        if (text.length() > 0) {
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra(pinStep ? "signup_confirm" : "signup", text);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * A type outside the four handled values, including null, leaves the screen unchanged.
     */
    final void onSignupEvent(String type) {
        if ("pin_received".equals(type)) {
            pinStep = true;
            // Clears the phone number so that the PIN is typed into an empty field.
            input.setText("");
            message.setText(R.string.signup_enter_pin);
        } else if ("sms_ack".equals(type)) {
            message.setText(R.string.signup_sms_sent);
        } else if ("success".equals(type)) {
            finish();
        } else if ("failed".equals(type)) {
            message.setText(R.string.signup_failed);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops later replies from calling onSignupEvent on a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signupReceiver);
        super.onDestroy();
    }
}
