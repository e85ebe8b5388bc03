package com.elvalio.itelmobiledialer.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
    final DialerService service;

    CallStateListener(DialerService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String number) {
        // When the GSM line is idle again, a call-through call is over and the next dial is direct.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            DialerService.callThroughActive = false;
            DialerService.directCall = true;
        }
    }
}
