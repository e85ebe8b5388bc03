/*
 * Robolectric tests of CallFrameGUIActivity, the in-call screen. The first test runs a full
 * incoming call through DialerService against a TestBackend peer: ring(), accept, DTMF from the
 * drawer dialpad, mute, hang up, and then a second call that is declined. The peer reads each
 * signalling message and answers it. The second test creates the screen alone and feeds it
 * duration broadcasts while PacketStats' static counters are set by reflection, checking the
 * link-quality label and the volume bar colours.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.TestBackend.await;
import static com.elvalio.itelmobiledialer.TestBackend.idle;
import static com.elvalio.itelmobiledialer.TestBackend.started;
import static com.elvalio.itelmobiledialer.TestBackend.value;
import static com.elvalio.itelmobiledialer.dialer.DialerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestBackend;
import com.elvalio.itelmobiledialer.TestBackend.Peer;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.PacketStats;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    final Context context = RuntimeEnvironment.getApplication();

    // bob calls alice; the service opens the call screen.
    CallFrameGUIActivity ring(Peer bob, String callId) throws Exception {
        // Bob includes his media port in the invite so the service knows where to send audio.
        bob.send("INVITE alice", callId, "Call-Type: audio", "media=" + bob.media.getLocalPort());
        // The service answers with 180 before the screen is built, so the call is already ringing
        // when the screen shows it.
        assertTrue(bob.recv().startsWith("180"));
        // setup() runs the full lifecycle, so the incoming state, the caller and the
        // accept/decline buttons are already shown when it returns.
        CallFrameGUIActivity call = Robolectric.buildActivity(CallFrameGUIActivity.class, started()).setup().get();
        assertEquals("Incoming call", text(call, R.id.statustview));
        assertEquals("bob", text(call, R.id.numtview));
        assertEquals(View.VISIBLE, call.findViewById(R.id.accept_decline_button_space).getVisibility());
        return call;
    }

    @Test
    public void incomingCallIsAcceptedDialledAndMuted() throws Exception {
        // The backend is started and registration is awaited before any call, because ring()
        // expects the service to answer bob.
        TestBackend.start();
        Peer bob = new Peer("bob");
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
        await("update_display_status=Registered");
        CallFrameGUIActivity call = ring(bob, "in1");
        call.findViewById(R.id.accept_button).performClick();
        idle();
        // Accepting sends 200 to bob, and the duration the service broadcasts then appears in the
        // timer.
        assertTrue(bob.recv().startsWith("200"));
        String duration = await("display_duration=");
        assertEquals(duration, text(call, R.id.timertview));
        assertEquals(View.VISIBLE, call.findViewById(R.id.endcall_button_space).getVisibility());
        assertEquals(View.INVISIBLE, call.findViewById(R.id.accept_decline_button_space).getVisibility());

        MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) call.findViewById(R.id.dialpad_drawer);
        // The handle toggles the dialpad drawer open and shut.
        call.findViewById(R.id.handle).performClick();
        assertTrue(drawer.isOpened());
        call.findViewById(R.id.cp_five).performClick();
        call.findViewById(R.id.cp_hash).performClick();
        idle();
        // Each key sends bob one message carrying a dtmf value, in key order, and each is answered
        // 200 OK before the next is read.
        for (String digit : new String[] {"5", "#"}) {
            String info = bob.recv();
            assertEquals(digit, value(info, "dtmf"));
            bob.reply(info, "200 OK", "");
        }
        assertEquals("5#", text(call, R.id.enternumber));
        // The second tone played is TONE_DTMF_P, the tone for the # key.
        assertEquals(ToneGenerator.TONE_DTMF_P, ShadowToneGenerator.getPlayedTones().get(1).type());
        call.findViewById(R.id.handle).performClick();
        assertFalse(drawer.isOpened());

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Each press of mute toggles the platform microphone mute.
        call.findViewById(R.id.mute_button).performClick();
        idle();
        assertTrue(audio.isMicrophoneMute());
        call.findViewById(R.id.mute_button).performClick();
        idle();
        assertFalse(audio.isMicrophoneMute());

        call.findViewById(R.id.endcall_button).performClick();
        idle();
        // Hanging up sends BYE to bob, and after bob's 200 OK the service reports "Call End".
        String bye = bob.recv();
        assertTrue(bye, bye.startsWith("BYE bob"));
        bob.reply(bye, "200 OK", "");
        assertEquals("Call End", await("call_finish="));
        // The screen finishes after a short delay, so the looper is advanced 200 ms first.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(call.isFinishing());

        CallFrameGUIActivity second = ring(bob, "in2");
        second.findViewById(R.id.decline_button).performClick();
        idle();
        // Declining the second call answers bob with 603 and finishes the screen in the same way.
        assertTrue(bob.recv().startsWith("603"));
        await("call_finish=");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(second.isFinishing());
        service.destroy();
        TestBackend.stop();
    }

    // Every 5th duration tick rates the link: missing / 5 up to 20 is good, up to 40 medium, above that poor.
    @Test
    public void linkQualityThresholds() throws Exception {
        // Only create() is run, with outgoing extras and no service, so the test controls each
        // broadcast itself.
        CallFrameGUIActivity call = Robolectric.buildActivity(CallFrameGUIActivity.class,
                new Intent().putExtra("from_dialer", "outgoing").putExtra("number", "bob")).create().get();
        assertEquals(View.INVISIBLE, call.findViewById(R.id.quality_bar).getVisibility());
        // Worked through the rule above with integer division: 100/5 and 104/5 give 20 (Good),
        // 105/5 gives 21 and 200/5 gives 40 (Medium), and 205/5 gives 41 (Poor); 0 received gives
        // Network error.
        int[] missing = {100, 104, 105, 200, 205, 0};
        String[] rated = {"Good", "Good", "Medium", "Medium", "Poor", "Network error"};
        for (int i = 0; i < missing.length; i++) {
            // received is 250 for each case except the last, where it is 0.
            ReflectionHelpers.setStaticField(PacketStats.class, "received", missing[i] == 0 ? 0 : 250);
            ReflectionHelpers.setStaticField(PacketStats.class, "missing", missing[i]);
            for (int tick = 1; tick <= 5; tick++) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("display_duration", "00:0" + tick));
                idle();
                // Only the fifth tick updates the label; ticks 1 to 4 still show the previous
                // case's rating, or nothing before the first rating.
                assertEquals(tick == 5 ? rated[i] : i == 0 ? "" : rated[i - 1], text(call, R.id.link_quality));
            }
        }
        // The quality bar starts out hidden and is visible once ratings have been shown.
        assertEquals(View.VISIBLE, call.findViewById(R.id.quality_bar).getVisibility());
        assertEquals("00:05", text(call, R.id.timertview));
        ((SeekBar) call.findViewById(R.id.in_control)).setProgress(3);
        // Setting the seek bar to 3 turns label 3 green and leaves label 1 white.
        assertEquals(Color.GREEN, ((TextView) call.findViewById(R.id.in_control_3)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) call.findViewById(R.id.in_control_1)).getCurrentTextColor());
    }
}
