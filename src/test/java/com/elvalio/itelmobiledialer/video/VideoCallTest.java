/*
 * Runs whole video calls through DialerService against TestBackend, with bob as a Peer that trades
 * SIP-style messages and RTP datagrams with the app. The encoder that setUp registers writes
 * ENCODED for every input, and the decoder appends what it is fed to decoded, so a frame can be
 * traced byte for byte from camera to RTP to relay to decoder. Screens are followed with
 * started(), and await and idle advance the service between steps.
 */
package com.elvalio.itelmobiledialer.video;

import static com.elvalio.itelmobiledialer.TestBackend.await;
import static com.elvalio.itelmobiledialer.TestBackend.idle;
import static com.elvalio.itelmobiledialer.TestBackend.send;
import static com.elvalio.itelmobiledialer.TestBackend.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestBackend;
import com.elvalio.itelmobiledialer.TestBackend.Peer;
import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * setUp fills this with a start code 00 00 00 01, the NAL header 0x65 and 3000 payload bytes
     * of 7, 3005 bytes in all, which is enough for the frame to go out in fragments.
     */
    static final byte[] ENCODED = new byte[3005];
    final ByteArrayOutputStream decoded = new ByteArrayOutputStream();
    ServiceController<DialerService> service;
    Peer bob;

    <T extends Activity> T started(Activity from, Class<T> screen) {
        // Polls up to 100 rounds for the next activity started from `from`, or from the
        // application when `from` is null, idling between rounds. The first intent found must name
        // screen, and the activity is then built from that intent and set up.
        for (int i = 0; i < 100; i++) {
            Intent intent = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    : shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                assertEquals(screen.getName(), intent.getComponent().getClassName());
                return Robolectric.buildActivity(screen, intent).setup().get();
            }
            idle();
        }
        throw new AssertionError("no " + screen.getSimpleName());
    }

    @Before
    public void setUp() throws Exception {
        Arrays.fill(ENCODED, 4, ENCODED.length, (byte) 7);
        ENCODED[3] = 1;
        ENCODED[4] = 0x65;
        // The host's codecs: the encoder gives one IDR NAL unit a frame, the decoder keeps what it is given.
        ShadowMediaCodec.addEncoder("video/avc", new CodecConfig(115200, 4000, new CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(ENCODED);
            }
        }));
        ShadowMediaCodec.addDecoder("video/avc", new CodecConfig(4000, 4000, new CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {
                byte[] b = new byte[in.remaining()];
                in.get(b);
                decoded.write(b, 0, b.length);
            }
        }));
        VideoScreenTest.cameras(true);
        TestBackend.start();
        bob = new Peer("bob");
        service = Robolectric.buildService(DialerService.class).create();
        await("update_display_status=Registered");
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        TestBackend.stop();
    }

    @Test
    public void outgoingCallSendsAndPlaysVideo() throws Exception {
        send("startvideocall", "bob");
        String invite = bob.recv();
        // The relay value in this INVITE is read later as the port bob sends media back to.
        assertTrue(invite, invite.contains("Call-Type: video"));
        OutgoingVideoCallerAcitivity ringing = started(null, OutgoingVideoCallerAcitivity.class);
        bob.reply(invite, "180 Ringing", "");
        await("display_status=Ringing");
        assertEquals("Ringing", ((TextView) ringing.findViewById(R.id.video_caller_status)).getText().toString());
        // The 200 OK carries bob's media port, which is where the app then sends its RTP.
        bob.reply(invite, "200 OK", "media=" + bob.media.getLocalPort());
        VideoCallFrameActivity screen = started(ringing, VideoCallFrameActivity.class);
        assertEquals(264, screen.codecType);
        SurfaceView player = (SurfaceView) screen.findViewById(R.id.videoPlayer);
        // The fake surface holders never fire their callbacks on their own, so surfaceCreated is
        // fired here and surfaceDestroyed at the end.
        VideoScreenTest.surface(player, true);
        VideoScreenTest.surface(VideoCallFrameActivity.cameraPreview, true);

        Camera camera = ReflectionHelpers.getStaticField(CameraController.class, "camera");
        // One 115200-byte preview frame, the input size set in the encoder's CodecConfig; the
        // encoder turns it into ENCODED.
        shadowOf(camera).invokePreviewCallback(new byte[115200]);
        // bob sends alice's frame (three FU-A datagrams) back through the relay
        InetSocketAddress relay = new InetSocketAddress(TestBackend.sw.socket.getLocalAddress(), Integer.parseInt(value(invite, "relay")));
        // Reads until a packet has the RTP marker bit (top bit of byte 1) set, which marks the
        // frame's last fragment. Only packets with payload type 96 (the low seven bits) are
        // checked and forwarded.
        for (int marked = 0; marked == 0; ) {
            DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
            bob.media.receive(p);
            if ((p.getData()[1] & 0x7F) == 96) {
                // Byte 12 is the first payload byte after the 12-byte RTP header; 0x7C is an FU
                // indicator with NRI 3 and type 28, which is FU-A.
                assertEquals(0x7C, p.getData()[12]);
                bob.media.send(new DatagramPacket(p.getData(), p.getLength(), relay));
                marked = p.getData()[1] & 0x80;
            }
        }
        // Idles until decoded holds all 3005 bytes or 100 rounds pass. Equality with ENCODED shows
        // that the receiver rebuilt the 0x65 header and restored the start code.
        for (int i = 0; i < 100 && decoded.size() < ENCODED.length; i++) {
            idle();
        }
        assertArrayEquals(ENCODED, decoded.toByteArray());

        screen.findViewById(R.id.endcall_button).performClick();
        idle();
        String bye = bob.recv();
        // Resent INVITEs may still be queued ahead of the BYE, so they are skipped.
        while (bye.startsWith("INVITE")) {
            bye = bob.recv(); // a resent INVITE
        }
        assertTrue(bye, bye.startsWith("BYE bob"));
        bob.reply(bye, "200 OK", "");
        await("call_finish=");
        assertTrue(screen.isFinishing());
        VideoScreenTest.surface(VideoCallFrameActivity.cameraPreview, false);
        VideoScreenTest.surface(player, false);
    }

    @Test
    public void callRefusedBeforeTheRingingScreenLeavesNoScreen() throws Exception {
        // carol has no Peer, and the call ends before any ringing; the outgoing screen is still
        // launched but must already be finishing.
        send("startvideocall", "carol");
        await("call_finish=");
        assertTrue(started(null, OutgoingVideoCallerAcitivity.class).isFinishing());
    }

    @Test
    public void incomingCallIsAcceptedOrDeclined() throws Exception {
        bob.send("INVITE alice", "v1", "Call-Type: video", "media=" + bob.media.getLocalPort());
        // The app sends 180 on its own, before the incoming screen appears or any button is
        // pressed.
        assertTrue(bob.recv().startsWith("180"));
        IncomingVideoCallAcitivity incoming = started(null, IncomingVideoCallAcitivity.class);
        assertEquals("bob", ((TextView) incoming.findViewById(R.id.video_caller_name)).getText().toString());
        incoming.findViewById(R.id.video_accept_button).performClick();
        idle();
        assertTrue(bob.recv().startsWith("200"));
        VideoCallFrameActivity screen = started(incoming, VideoCallFrameActivity.class);
        assertEquals(264, screen.codecType);
        assertTrue(incoming.isFinishing());
        bob.send("BYE alice", "v1", "", "");
        assertTrue(bob.recv().startsWith("200"));
        await("call_finish=");
        assertTrue(screen.isFinishing());

        bob.send("INVITE alice", "v2", "Call-Type: video", "media=" + bob.media.getLocalPort());
        bob.recv();
        incoming = started(null, IncomingVideoCallAcitivity.class);
        ((ViewGroup) incoming.findViewById(R.id.video_accept_button).getParent()).getChildAt(1).performClick();
        idle();
        assertTrue(bob.recv().startsWith("603"));
        assertTrue(incoming.isFinishing());
    }
}
