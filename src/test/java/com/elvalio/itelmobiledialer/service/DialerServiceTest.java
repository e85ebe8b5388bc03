/*
 * Robolectric tests run a real DialerService against the loopback switch that TestBackend starts,
 * covering registration, calls, call-through, balance, SMS, signup and push start. Each test
 * starts the switch, edits the "MobileDialer" preferences when it needs other credentials, builds
 * the service through create(), and then waits for the service's status broadcasts with await,
 * which hands back the text that follows the awaited key. Peer objects play the remote party over
 * datagram sockets, and send delivers app commands to the service. The assertions also read static
 * state on SIPProvider and DialerService. tearDown destroys the service's controller and then
 * stops the backend.
 */
package com.elvalio.itelmobiledialer.service;

import static com.elvalio.itelmobiledialer.TestBackend.await;
import static com.elvalio.itelmobiledialer.TestBackend.idle;
import static com.elvalio.itelmobiledialer.TestBackend.send;
import static com.elvalio.itelmobiledialer.TestBackend.started;
import static com.elvalio.itelmobiledialer.TestBackend.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.AudioFormat;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.elvalio.itelmobiledialer.TestBackend;
import com.elvalio.itelmobiledialer.TestBackend.Peer;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.media.CaptureStats;
import com.elvalio.itelmobiledialer.media.PacketStats;
import com.elvalio.itelmobiledialer.media.PlaybackStats;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.Switch;

@RunWith(RobolectricTestRunner.class)
public class DialerServiceTest {
    /**
     * The same application context that the service runs in, so broadcasts, system services and
     * shadows seen here are the service's own.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preference file the service reads at creation. refusedRegistrations shows that edits
     * committed before create() change how the next service registers.
     */
    final SharedPreferences prefs = context.getSharedPreferences("MobileDialer", 0);
    /**
     * Set by create() or built by hand for a push start. tearDown destroys whatever is stored here
     * last.
     */
    ServiceController<DialerService> controller;
    DialerService service;
    Switch sw;

    /**
     * Builds the service and runs its onCreate, keeping both the controller and the instance so
     * tests can restart, destroy or inspect the service.
     */
    DialerService create() {
        controller = Robolectric.buildService(DialerService.class).create();
        return service = controller.get();
    }

    /**
     * Waits for the exact "Registered" status broadcast rather than any status value.
     */
    void registered() {
        await("update_display_status=Registered");
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        TestBackend.stop();
    }

    @Test
    public void registersWithTheSwitch() throws Exception {
        sw = TestBackend.start();
        sw.drop = 1; // the first OPTIONS is lost and resent
        create();
        // A key ending in "=" matches any value, and await returns that value for comparison.
        assertEquals("Loopback", await("operator_name="));
        assertEquals("http://op.example/", await("operator_website="));
        await("broadcast_message_stun_processed=");
        registered();
        assertEquals("true", await("update_registration_image="));
        assertEquals("Balance: 5.00", await("update_balance="));
        assertTrue(SIPProvider.registered);
        assertNotNull(sw.users.get("alice").address);
        assertTrue(SIPProvider.getConfiguration().VOIP);
    }

    @Test
    public void refusedRegistrations() throws Exception {
        sw = TestBackend.start();
        prefs.edit().putString("password", "wrong").commit();
        create();
        await("update_display_status=Invalid login");
        assertEquals("false", await("update_registration_image="));
        // The handler thread is captured before destroy so the test can then check that destroying
        // the service also ends this thread, waiting at most five seconds.
        Thread worker = service.serviceHandler.getLooper().getThread();
        controller.destroy();
        worker.join(5000);
        assertFalse(worker.isAlive());
        // With the right password, operator code 99 is refused as an invalid code, while code 7
        // gets as far as fetching the operator.
        prefs.edit().putString("password", "pw").putString("op_code", "99").commit();
        create();
        await("update_display_status=Invalid code");
        controller.destroy();
        prefs.edit().putString("op_code", "7").commit();
        create();
        await("get_operator=");
        controller.destroy();
        // With no active network the service reports the network as unavailable.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        create();
        await("newtork_unavialble=");
    }

    @Test
    public void pausesWhileTheScreenIsOff() throws Exception {
        sw = TestBackend.start();
        create();
        registered();
        // A connectivity change makes the service register again, so "Registered" is awaited a
        // second time.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        registered();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle() lets the receivers run before the static flag and the shadow alarm queue are
        // checked.
        idle();
        assertTrue(DialerService.screenOff);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Turning the screen back on cancels the alarm that screen-off scheduled.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // The stop extra makes the service unregister, which clears alice's address on the switch,
        // broadcast exit and then stop itself. The half-second pause gives it time to stop.
        controller.withIntent(new Intent().putExtra("stop_registration_and_unpublish", "")).startCommand(0, 2);
        await("update_display_status=Unregistered");
        await("exit=exit");
        assertFalse(SIPProvider.registered);
        assertNull(sw.users.get("alice").address);
        TestBackend.pause(500);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void outgoingCallCarriesAudio() throws Exception {
        sw = TestBackend.start();
        Peer bob = new Peer("bob");
        create();
        registered();
        // The counters are static, so they are reset here to count only this call's packets.
        PacketStats.resetReceivedCount();
        PacketStats.resetMissingCount();
        final List<byte[]> played = new ArrayList<byte[]>();
        // Records every buffer written to an AudioTrack so the decoded samples can be checked.
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                played.add(data);
            }
        });
        send("startcall", "bob");
        assertEquals("outgoing", started().getStringExtra("from_dialer"));
        String invite = bob.recv();
        assertTrue(invite, invite.startsWith("INVITE bob") && invite.contains("Call-Type: audio"));
        bob.reply(invite, "180 Ringing", "");
        await("display_status=Ringing");
        bob.reply(invite, "200 OK", "media=" + bob.media.getLocalPort());
        await("display_status=Connected");
        DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
        bob.media.receive(p);
        // 172 bytes is a 12-byte RTP header plus 160 payload bytes. A zero second byte means the
        // marker bit is clear and the payload type is 0.
        assertEquals(172, p.getLength());
        assertEquals(0, p.getData()[1]);
        assertEquals((byte) 0xCE, p.getData()[12]);
        int captured = CaptureStats.counter;
        // The port on which the switch relays this call's media is carried in the INVITE's "relay"
        // value.
        InetSocketAddress relay = new InetSocketAddress(sw.socket.getLocalAddress(), Integer.parseInt(value(invite, "relay")));
        // Sequence numbers 5 and 7 leave out 6, so the service should count two packets received
        // and one missing. 0x80 in the first byte sets RTP version 2, and the low byte of the
        // sequence number is at offset 3.
        for (int seq : new int[] {5, 7}) {
            byte[] rtp = new byte[172];
            rtp[0] = (byte) 0x80;
            rtp[3] = (byte) seq;
            java.util.Arrays.fill(rtp, 12, 172, (byte) 0xCE);
            bob.media.send(new DatagramPacket(rtp, 172, relay));
        }
        await("display_duration=00:01");
        assertEquals(2, PacketStats.getReceivedCount());
        assertEquals(1, PacketStats.getMissingCount());
        assertTrue(PlaybackStats.counter >= 2 && CaptureStats.counter > captured);
        // The first two played bytes are read as a little-endian 16-bit sample: the low byte is
        // masked to 0–255 and the high byte is shifted up by eight.
        assertEquals(988, (played.get(0)[0] & 0xFF) | (played.get(0)[1] << 8));
        send("from_call", "reject");
        String bye = bob.recv();
        assertTrue(bye, bye.startsWith("BYE bob"));
        bob.reply(bye, "200 OK", "");
        assertEquals("Call End", await("call_finish="));
        // A balance below the starting 5.00 shows the switch charged for the call.
        assertTrue(sw.users.get("alice").balance < 5.00);
        assertEquals(0, SIPProvider.callState);
    }

    @Test
    public void failedCallsEndWithTheirStatus() throws Exception {
        sw = TestBackend.start();
        Peer bob = new Peer("bob");
        create();
        registered();
        // carol has no Peer, so the switch answers Not Found, and the service shows that status
        // before it ends the call.
        send("startcall", "carol");
        await("display_status=Not Found");
        await("call_finish=");
        send("startcall", "bob");
        String invite = bob.recv();
        bob.reply(invite, "603 Decline", "");
        await("display_status=Decline");
        await("call_finish=");
        assertFalse(SIPProvider.inCall);
    }

    @Test
    public void incomingCallIsAnswered() throws Exception {
        sw = TestBackend.start();
        Peer bob = new Peer("bob");
        create();
        registered();
        // The incoming INVITE uses call id in1. The later BYE must reuse it to end the same call.
        bob.send("INVITE alice", "in1", "Call-Type: audio", "media=" + bob.media.getLocalPort());
        assertTrue(bob.recv().startsWith("180"));
        Intent screen = started();
        assertEquals(CallFrameGUIActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("incoming", screen.getStringExtra("from_dialer"));
        assertEquals("bob", screen.getStringExtra("number"));
        send("from_call", "accept");
        String ok = bob.recv();
        assertTrue(ok, ok.startsWith("200") && value(ok, "relay") != null);
        send("send_dtmf", "5");
        String info = bob.recv();
        assertEquals("5", value(info, "dtmf"));
        bob.reply(info, "200 OK", "");
        send("from_call", "start_mute");
        send("from_call", "start_speaker");
        // Waiting for a duration tick lets the mute and speaker commands take effect before the
        // AudioManager is checked.
        await("display_duration=");
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
        bob.send("BYE alice", "in1", "", "");
        assertTrue(bob.recv().startsWith("200"));
        await("call_finish=");
    }

    @Test
    public void voipCallsAreLogged() throws Exception {
        sw = TestBackend.start();
        Peer bob = new Peer("bob");
        create();
        registered();
        send("startcall", "bob");
        String invite = bob.recv();
        bob.reply(invite, "200 OK", "media=" + bob.media.getLocalPort());
        await("display_duration=00:01");
        send("from_call", "reject");
        bob.expect("BYE");
        await("call_finish=");
        bob.send("INVITE alice", "in3", "Call-Type: video", "media=" + bob.media.getLocalPort());
        bob.expect("180");
        send("from_call", "accept");
        bob.expect("200");
        bob.send("BYE alice", "in3", "", "");
        await("call_finish=");
        bob.send("INVITE alice", "in4", "Call-Type: audio", "media=" + bob.media.getLocalPort());
        bob.expect("180");
        bob.send("CANCEL alice", "in4", "", "");
        await("call_finish=");
        // Three calls are logged. The outgoing call lasted at least a second, so it is the only
        // one with a duration. The expected string therefore runs newest first: the cancelled call
        // as type 2, the answered video call as type 1 and the outgoing call as type 0.
        Cursor logs = CallLogStore.getInstance(context).getVoipCallLogs(10);
        StringBuilder rows = new StringBuilder();
        while (logs.moveToNext()) {
            rows.append(logs.getString(logs.getColumnIndex("number"))).append(logs.getInt(logs.getColumnIndex("type")))
                    .append(logs.getLong(logs.getColumnIndex("duration")) > 0 ? "+ " : "0 ");
        }
        assertEquals("bob20 bob10 bob0+ ", rows.toString());
    }

    @Test
    public void callThroughDialsTheAccessNumber() throws Exception {
        sw = TestBackend.start("CALLTHROUGH=1", "ACCESS_NUMBER=5550100", "IM=0");
        // Setting gon and wifion to the call-through ids selects call-through on both kinds of
        // network.
        prefs.edit().putInt("gon", R.id.g_on_call_through).putInt("wifion", R.id.wifi_on_call_through).commit();
        create();
        registered();
        send("startcall", "5551234");
        Intent dial = started();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The comma after the access number pauses the dialler before it sends the destination
        // digits.
        assertEquals("tel:5550100,5551234", dial.getData().toString());
        assertTrue(DialerService.callThroughActive && !DialerService.directCall);
        // The system's outgoing-call broadcast must not switch the service into a direct call
        // while call-through is active.
        context.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        idle();
        assertFalse(DialerService.directCall);
        // A row is inserted into the system call log for the dialled string, as if the phone call
        // had ended after 42 seconds. The service records it as a call-through log under the
        // destination number alone.
        ContentValues row = new ContentValues();
        row.put("number", dial.getData().getSchemeSpecificPart());
        row.put("date", System.currentTimeMillis());
        row.put("duration", 42);
        row.put("type", 2);
        context.getContentResolver().insert(Uri.parse("content://call_log/calls"), row);
        idle();
        Cursor logs = CallLogStore.getInstance(context).getCallThroughLogs(10);
        assertTrue(logs.moveToFirst());
        assertEquals("5551234", logs.getString(logs.getColumnIndex("number")));
        assertEquals(42, logs.getLong(logs.getColumnIndex("duration")));
        send("startims", "bob"); // IM is off: a toast and no chat
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void balanceTopUpAndSms() throws Exception {
        sw = TestBackend.start();
        create();
        registered();
        sw.users.get("alice").balance = 7.25;
        // clearBalance makes the service fetch the balance again, so the value the switch now
        // holds (7.25) is broadcast.
        DialerService.clearBalance(service);
        await("update_balance=Balance: 7.25");
        service.sendTopUp();
        // The top-up raises 7.25 to 9.75, a credit of 2.50.
        await("update_balance=Balance: 9.75");
        DialerService.openSms(service, "5551234");
        assertEquals("5551234", started().getStringExtra("to1"));
        send("sendsms", new String[] {"5551234", "hi"});
        // One SMS costs 0.05: 9.75 becomes 9.70.
        await("update_balance=Balance: 9.70");
        assertEquals("5551234: hi (from alice)", sw.smsOutbox.get(0));
    }

    @Test
    public void signsUpWithThePinTheSwitchTexts() throws Exception {
        sw = TestBackend.start("AUTO_PROVISION=1");
        // Without stored credentials the service opens SignupActivity instead of registering.
        prefs.edit().remove("username").remove("password").commit();
        create();
        assertEquals(SignupActivity.class.getName(), started().getComponent().getClassName());
        send("signup", "5550199");
        await("requesttype=sms_ack");
        await("requesttype=pin_received");
        String pin = prefs.getString("TEMP_PIN", "");
        assertEquals("5550199: PIN " + pin, sw.smsOutbox.get(0));
        // A wrong PIN is chosen so that it can never equal the real one: "1111" if the PIN happens
        // to be "0000", otherwise "0000".
        send("signup_confirm", "0000".equals(pin) ? "1111" : "0000");
        await("requesttype=failed");
        send("signup_confirm", pin);
        await("requesttype=success");
        registered();
        // A successful signup stores the PIN as the password used to register.
        assertEquals(pin, prefs.getString("password", ""));
    }

    @Test
    public void pushStartedServiceStopsAfterTheCall() throws Exception {
        sw = TestBackend.start();
        Peer bob = new Peer("bob");
        sw.drop = 1; // registration waits for the resend, so the push comes first
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        idle();
        // The push receiver starts the service. That start intent is used to build the controller,
        // so the service runs as push-started.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        controller = Robolectric.buildService(DialerService.class, push).create().startCommand(0, 1);
        service = controller.get();
        registered();
        bob.send("INVITE alice", "in2", "Call-Type: audio", "media=" + bob.media.getLocalPort());
        assertTrue(bob.recv().startsWith("180"));
        send("from_call", "reject");
        assertTrue(bob.recv().startsWith("603"));
        await("call_finish=");
        // A service started by a push stops itself once the rejected call has ended.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
