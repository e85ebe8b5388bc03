/*
 * Shows the caller screen for an outgoing video call, reusing the incoming call's layout and
 * helpers with a "calling" label. A receiver listens for dialer broadcasts from onCreate until
 * onDestroy. onVideoAccepted opens the video call with the launching intent's codec type, and
 * onEnd sends a reject to the dialer before closing the screen.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * An outgoing video call while it rings: the callee's accept opens the video call screen.
 */
public class OutgoingVideoCallerAcitivity extends Activity {
    private final CallerScreenReceiver receiver = new CallerScreenReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_caller);
        // The caller cannot accept its own call, so the shared layout's accept button is set to
        // GONE, which also removes the space it takes.
        findViewById(R.id.video_accept_button).setVisibility(View.GONE);
        IncomingVideoCallAcitivity.showCaller(this, getIntent().getStringExtra("number"), R.string.calling);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
    }

    final void onVideoAccepted() {
        IncomingVideoCallAcitivity.openVideoCall(this, getIntent().getStringExtra("codec_type"));
    }

    public void onEnd(View view) {
        IncomingVideoCallAcitivity.sendDialerIntent(this, "from_call", "reject");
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
