/*
 * Routes each GUI request to the service, chosen by which extra the intent carries; only the first
 * extra matched in the chain is handled. Calls, SMS, messages, status, registration and balance
 * clearing come first and work even without a SIP provider. Every request after the provider check
 * needs a provider and is dropped silently when there is none.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.SmsSender;

final class DialerGuiReceiver extends BroadcastReceiver {
    final DialerService service;

    DialerGuiReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The provider is read once, so every branch below uses the same one even if the field
        // changes during the call.
        SIPProvider provider = service.sipProvider;
        if (intent.hasExtra("startcall")) {
            // The last argument picks the call type: 0 here and 1 for startvideocall.
            DialerService.makeCall(service, intent.getStringExtra("startcall"), 0);
        } else if (intent.hasExtra("startvideocall")) {
            DialerService.makeCall(service, intent.getStringExtra("startvideocall"), 1);
        } else if (intent.hasExtra("startsms")) {
            DialerService.openSms(service, intent.getStringExtra("startsms"));
        } else if (intent.hasExtra("startims")) {
            DialerService.openSendMessage(service, intent.getStringExtra("startims"));
        } else if (intent.hasExtra("changestatus")) {
            // Posts the saved presence note, or "" when none is stored.
            service.postStatusUpdate(service.preferences.getString("presence_note", ""));
        } else if (intent.hasExtra("register")) {
            service.registerIfNetworkAvailable();
        } else if (intent.hasExtra("clearbalance")) {
            DialerService.clearBalance(service);
        } else if (provider == null) {
            // Every extra below this line goes to the provider, so an intent carrying one of them
            // with no provider is ignored.
            return;
        } else if (intent.hasExtra("topup")) {
            service.sendTopUp();
        } else if (intent.hasExtra("from_call")) {
            String action = intent.getStringExtra("from_call");
            // Actions take a "start_" prefix to turn a feature on. For example, "start_speaker"
            // gives on true and turns the speakerphone on; any other prefix with the same suffix
            // turns it off.
            boolean on = action.startsWith("start_");
            AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
            // The exact words accept and reject are tested before the suffixes.
            if ("accept".equals(action)) {
                provider.accept();
            } else if ("reject".equals(action)) {
                provider.hangup();
            } else if (action.endsWith("_mute")) {
                audioManager.setMicrophoneMute(on);
            } else if (action.endsWith("_speaker")) {
                audioManager.setSpeakerphoneOn(on);
            } else if (action.endsWith("_bluetooth")) {
                // For Bluetooth the SCO flag is set and the SCO link is started or stopped to
                // match it.
                audioManager.setBluetoothScoOn(on);
                if (on) {
                    audioManager.startBluetoothSco();
                } else {
                    audioManager.stopBluetoothSco();
                }
            } else if (action.endsWith("_sound")) {
                service.setMediaMode(on);
            }
        } else if (intent.hasExtra("signup")) {
            provider.signup(intent.getStringExtra("signup"));
        } else if (intent.hasExtra("signup_confirm")) {
            provider.confirmSignup(intent.getStringExtra("signup_confirm"));
        } else if (intent.hasExtra("sendsms")) {
            // Each array extra is read at index 0 and index 1, so it must hold at least two
            // elements.
            String[] v = intent.getStringArrayExtra("sendsms");
            SmsSender.send(service, v[0], v[1]);
        } else if (intent.hasExtra("send_dtmf")) {
            provider.sendDtmf(intent.getStringExtra("send_dtmf"));
        } else if (intent.hasExtra("outgoingmessage")) {
            String[] v = intent.getStringArrayExtra("outgoingmessage");
            provider.sendMessage(v[0], v[1]);
        } else if (intent.hasExtra("outgoinggroupmessage")) {
            String[] v = intent.getStringArrayExtra("outgoinggroupmessage");
            provider.sendGroupMessage(v[0], v[1]);
        } else if (intent.hasExtra("outgoingfile")) {
            String[] v = intent.getStringArrayExtra("outgoingfile");
            provider.sendFile(v[0], v[1]);
        } else if (intent.hasExtra("creategroup")) {
            String[] v = intent.getStringArrayExtra("creategroup");
            // Create passes an empty second argument and gives the two array values in reverse
            // order.
            provider.group("create", "", v[1], v[0]);
        } else if (intent.hasExtra("addgroupmember")) {
            String[] v = intent.getStringArrayExtra("addgroupmember");
            // Add and remove pass the group value first, an empty third argument and the member
            // value last.
            provider.group("add", v[0], "", v[1]);
        } else if (intent.hasExtra("removegroupmember")) {
            String[] v = intent.getStringArrayExtra("removegroupmember");
            provider.group("remove", v[0], "", v[1]);
        } else if (intent.hasExtra("changegroupname")) {
            String[] v = intent.getStringArrayExtra("changegroupname");
            // Rename puts the new name in the third argument and leaves the last one empty.
            provider.group("rename", v[0], v[1], "");
        } else if (intent.hasExtra("leavegroup")) {
            // Leave needs only the single string extra; the other arguments are empty.
            provider.group("leave", intent.getStringExtra("leavegroup"), "", "");
        }
    }
}
