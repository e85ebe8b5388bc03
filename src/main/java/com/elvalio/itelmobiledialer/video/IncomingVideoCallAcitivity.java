/*
 * Ringing screen for an incoming video call. It shows the caller, listens on the dialer broadcast
 * action through CallerScreenReceiver from onCreate to onDestroy, and answers the dialer with a
 * local "from_call" broadcast of accept or reject. Accepting also starts VideoCallFrameActivity
 * with the number, from_dialer and codec_type extras and closes this screen. The static helpers
 * act on whichever activity they are given.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * An incoming video call: accept opens the video call screen, decline rejects it.
 */
public class IncomingVideoCallAcitivity extends Activity {
    private final CallerScreenReceiver receiver = new CallerScreenReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_caller);
        showCaller(this, getIntent().getStringExtra("number"), R.string.incoming_video_call);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
    }

    static void showCaller(Activity activity, String number, int status) {
        // When the contact lookup finds no name, the raw number is shown.
        String name = ContactUtils.getContactName(activity, number);
        ((TextView) activity.findViewById(R.id.video_caller_name)).setText(name == null ? number : name);
        ((TextView) activity.findViewById(R.id.video_caller_status)).setText(status);
    }

    static void sendDialerIntent(Activity activity, String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    static void openVideoCall(Activity activity, String codecType) {
        Intent intent = new Intent(activity, VideoCallFrameActivity.class);
        intent.putExtra("from_dialer", activity.getIntent().getStringExtra("from_dialer"));
        intent.putExtra("number", activity.getIntent().getStringExtra("number"));
        intent.putExtra("codec_type", codecType);
        activity.startActivity(intent);
        // Finishing after startActivity removes the ringing screen from the back stack, so Back
        // from the call does not return to it.
        activity.finish();
    }

    public void onAccept(View view) {
        // The accept broadcast goes out before the video screen is opened.
        sendDialerIntent(this, "from_call", "accept");
        openVideoCall(this, getIntent().getStringExtra("codec_type"));
    }

    public void onEnd(View view) {
        sendDialerIntent(this, "from_call", "reject");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the call state is already READY, the screen closes instead of showing a call.
        if (SIPProvider.callState == CallState.READY) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so the receiver is not left
        // attached after the screen closes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
