/*
 * Drives VideoCallFrameActivity directly, with no call service, and fakes its inputs: an intent
 * with a codec type and a number, camera infos in ShadowCamera, surface callbacks fired by hand,
 * and broadcasts on the dialer's action. setUp sets SIPProvider.callState to 1 and records the
 * from_call extra of every broadcast the screen sends, so tests can check its commands in order.
 * tearDown resets callState and destroys the screen. cameras() and surface() are static because
 * VideoCallTest reuses them.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {
    final List<String> sent = new ArrayList<String>();
    ActivityController<VideoCallFrameActivity> controller;
    VideoCallFrameActivity screen;

    // Cameras 0 (back) and 1 (front, when front is true).
    static void cameras(boolean front) {
        // The loop sets facing from the id itself, because CAMERA_FACING_BACK is 0 and
        // CAMERA_FACING_FRONT is 1. The back camera gets orientation 90 and the front camera 270.
        for (int id = 0; id < (front ? 2 : 1); id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    static void surface(SurfaceView view, boolean created) {
        SurfaceHolder holder = view.getHolder();
        // Iterates over a copy, so a callback that adds or removes holder callbacks cannot break
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    static void idle() {
        // Advances the main looper's clock by 500 ms, which runs posted broadcast deliveries and
        // any delayed task due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    VideoCallFrameActivity open(String codec) {
        Intent intent = new Intent().putExtra("codec_type", codec).putExtra("number", "5551234");
        controller = Robolectric.buildActivity(VideoCallFrameActivity.class, intent).setup();
        return screen = controller.get();
    }

    @Before
    public void setUp() {
        SIPProvider.callState = 1;
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("from_call"));
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    @After
    public void tearDown() {
        SIPProvider.callState = 0;
        // controller is set only by open(), so every test has to call open() before this runs.
        controller.destroy();
    }

    @Test
    public void controls() throws Exception {
        cameras(true);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A proximity sensor is added so the screen can register itself as a listener, which is
        // asserted below.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        open("264");
        surface(VideoCallFrameActivity.cameraPreview, true);
        surface((SurfaceView) screen.findViewById(R.id.videoPlayer), true);
        // The front camera, id 1, opens first; switching later opens camera 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("5551234", ((TextView) screen.findViewById(R.id.nametview)).getText().toString());
        assertTrue(shadowOf(sensors).hasListener(screen));

        screen.findViewById(R.id.speaker_button).performClick();
        screen.findViewById(R.id.mute_button).performClick();
        assertEquals("Mute on", ShadowToast.getTextOfLatestToast());
        View keypad = screen.findViewById(R.id.keypad_button);
        keypad.performClick();
        assertTrue(screen.findViewById(R.id.content).isShown());
        screen.findViewById(R.id.handle).performClick();
        assertFalse(screen.findViewById(R.id.content).isShown());
        // Closing the keypad with the handle leaves the keypad button's background at colour 0,
        // which is fully transparent.
        assertEquals(0, ((ColorDrawable) keypad.getBackground()).getColor());
        screen.findViewById(R.id.hold_button).performClick();
        assertTrue(VideoCallFrameActivity.onHold);
        screen.findViewById(R.id.cameraSwitchButton).performClick();
        assertEquals("Switching Camera", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // The timer text comes from the display_duration extra. Delivery is posted to the main
        // looper, so idle() has to run before the check.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("display_duration", "00:07"));
        idle();
        assertEquals("00:07", screen.timerTextView.getText().toString());
        screen.findViewById(R.id.endcall_button).performClick();
        idle();
        // Broadcasts are recorded as delivered, so this checks both which commands the controls
        // sent and their order; ending the call sends reject.
        assertEquals("[start_speaker, stop_speaker, start_mute, reject]", sent.toString());
        assertTrue(screen.isFinishing());
        surface(VideoCallFrameActivity.cameraPreview, false);
    }

    @Test
    public void controlsHideAndComeBack() throws Exception {
        open("264");
        View buttons = screen.findViewById(R.id.view);
        // After 5.3 s with no touch, the button bar must be INVISIBLE; a tap (down, then up 50 ms
        // later) brings it and the duration view back.
        Thread.sleep(5300);
        idle();
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        long t = SystemClock.uptimeMillis();
        screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        screen.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.durationView).getVisibility());

        SurfaceView preview = VideoCallFrameActivity.cameraPreview;
        float x = preview.getX();
        // Dragging from (200,200) to (150,260) moves the preview by the finger's x change, so its
        // x drops by 50; y is not checked.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 260, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 260, 0));
        assertEquals(x - 50, preview.getX(), 0.5);
        // A down and an up at the same point, with no move in between, counts as a tap and sets
        // quality to SMALL.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 260, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 260, 0));
        assertEquals("SMALL", screen.quality);
    }

    @Test
    public void noEncoderClosesTheScreen() {
        cameras(false);
        open("263");
        surface(VideoCallFrameActivity.cameraPreview, true);
        assertEquals(View.GONE, screen.findViewById(R.id.cameraSwitchButton).getVisibility());
        assertEquals("Video not available! Encoder is null.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
