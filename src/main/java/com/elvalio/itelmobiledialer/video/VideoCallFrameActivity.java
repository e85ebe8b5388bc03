/*
 * Runs the full-screen video call screen: remote video in a surface sized to the screen, a small
 * local camera preview, call controls and a dialpad drawer. onCreate reads the codec preference
 * and launch extras, sizes the views, and registers callbacks on the camera and video surfaces;
 * the camera callback later calls createEncoder, and playback runs through startPlaying. Buttons
 * send commands to the dialer as local broadcasts, and local receivers for the kill, open-decoder
 * and dialer actions are registered in onCreate and removed in onDestroy. Controls auto-hide on a
 * timer, and the content is blanked when the proximity sensor reports something near.
 */
package com.elvalio.itelmobiledialer.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.customview.VideoTouchListener;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppState;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.CodecNames;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H263Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;
import com.elvalio.itelmobiledialer.video.playback.H263PlaybackController;
import com.elvalio.itelmobiledialer.video.playback.H263PlusPlaybackController;
import com.elvalio.itelmobiledialer.video.playback.H264PlaybackController;
import com.elvalio.itelmobiledialer.video.playback.PlaybackController;
import com.elvalio.itelmobiledialer.video.player.AlternateVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.StandardVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class VideoCallFrameActivity extends Activity implements SensorEventListener {

    /**
     * Static so EncodingSurfaceCallback can read and set it; 1 is
     * Camera.CameraInfo.CAMERA_FACING_FRONT, and surfaceCreated replaces it with the facing
     * actually available.
     */
    public static int cameraFacing = 1;
    /*
    portrait - Configuration.ORIENTATION_PORTRAIT
    landscape - Configuration.ORIENTATION_LANDSCAPE */
    public static int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Set by createEncoder whenever its codec selection finishes without an exception, even if
     * neither codec branch ran.
     */
    public static boolean encoderReady = false;
    public static SurfaceView cameraPreview = null;
    static String logTag = "VideoCallFrameActivity";
    /**
     * Public and static; within this class, only the hold button flips it.
     */
    public static boolean onHold=false;

    /**
     * Pixel sizes filled in by onCreate; the defaults only apply before that.
     */
    public static double screenWidth = 1, screenHeight = 1, videoWidth = 240, videoHeight = 320;

    SurfaceView videoPlayerView;
    PlaybackController mediaController;
    /**
     * Capture size given to the camera, encoder and player, chosen from the codec preference in
     * onCreate.
     */
    int encodeWidth, encodeHeight;

    SurfaceHolder.Callback videoSurfaceCallback, cameraSurfaceCallback;
    CameraController cameraController;

    private String phoneNumber;
    private ImageView speakerButton, muteButton, holdButton;
    ImageView keypadButton;
    private MultiDirectionSlidingDrawer dialpadDrawer;
    ImageView dialpadHandle;

    TextView nameTextView, timerTextView;
    SharedPreferences prefs;

    /**
     * Records which preview size was last applied, MEDIUM or SMALL.
     */
    public String quality = "MEDIUM";
    /**
     * Volume control stream in effect before this screen, restored in onDestroy.
     */
    private int savedVolumeStream;

    LinearLayout buttonsLayout = null, durationLayout = null;
    Animation buttonsSlideUp, buttonsSlideDown, durationSlideUp,
            durationSlideDown;
    /**
     * Time of the last toggleControls call in milliseconds; 0 until the first tap.
     */
    long lastTouchTime;

    Animation.AnimationListener buttonsAnimListener;
    Animation.AnimationListener durationAnimListener;

    GestureDetectorCompat gestureDetector;

    /**
     * Created with the activity, started near the end of onCreate and cancelled in onDestroy.
     */
    StatusThread statusThread = new StatusThread(this);
    Timer hideTimer;
    TimerTask hideTask;
    /**
     * Preference index 2 by default, replaced in onCreate from the stored video_bitrate setting.
     */
    String codecName = CodecNames.names[2];

    VideoPlayer videoPlayer = null;

    private H264ParameterSets h264ParamSets = null;
    Encoder encoder = null;

    /**
     * Marked volatile so a write on one thread is visible to reads on others.
     */
    volatile boolean playing = false;
    /**
     * Codec id parsed from the launch intent: 264 selects H.264 playback, 263 and 2631998 select
     * the H.263 players, and createEncoder only builds encoders for 264 and 2631998.
     */
    int codecType = 264;
    /**
     * Main-looper handler used both for proximity sensor callbacks and for posting the UI reset.
     */
    Handler handler = null;

    private BroadcastReceiver killReceiver = new KillActivityReceiver(this);

    private BroadcastReceiver openDecoderReceiver = new OpenDecoderReceiver(this);

    /**
     * Every receiver for kill_video_activity in this process gets the intent; the error text
     * travels in the video_crashed extra and may be empty.
     */
    public static void sendKillBroadcast(Context context, String errorMsg) {
        Intent intent = new Intent("kill_video_activity");
        intent.putExtra("video_crashed", errorMsg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends open_ffmpeg_decoder locally; this activity registers openDecoderReceiver for that
     * action in onCreate.
     */
    public static void sendOpenDecoderBroadcast(Context context) {
        Intent intent = new Intent("open_ffmpeg_decoder");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Acquired in onCreate and released only through releaseWifiLock.
     */
    private WifiManager.WifiLock wifiLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(logTag, "onCreate");

        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_main);

        // Created before the sensor registration below, which delivers proximity events on this
        // main-looper handler so that onSensorChanged can change views.
        handler = new Handler(getMainLooper());
        // These flags let the call screen show over the lock screen, turn the display on and keep
        // it on during the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            // acquiring WIFI lock
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            // A full-mode Wi-Fi lock keeps the Wi-Fi radio active; any failure is only logged, and
            // wifiLock may then stay null.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
                    "MobileDialer");
            wifiLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "WifiLock: ", e);
        }

        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL, handler);
        LocalBroadcastManager.getInstance(this).registerReceiver(killReceiver,
                new IntentFilter("kill_video_activity"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                openDecoderReceiver,
                new IntentFilter("open_ffmpeg_decoder"));

        // INITIALISE SETTINGS
        prefs = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

        // The stored index picks a codec name; names[0] and names[1] map to 640x480 capture, and
        // anything else maps to 320x240.
        codecName = CodecNames.names[prefs.getInt("video_bitrate", 2)];

        if (codecName
                .equalsIgnoreCase(com.elvalio.itelmobiledialer.util.CodecNames.names[0])) {
            encodeWidth = 640;
            encodeHeight = 480;
        } else if (codecName
                .equalsIgnoreCase(com.elvalio.itelmobiledialer.util.CodecNames.names[1])) {
            encodeWidth = 640;
            encodeHeight = 480;
        } else {
            encodeWidth = 320;
            encodeHeight = 240;
        }

        // Getting screen size
        WindowManager wm = getWindowManager();
        // Display.getSize exists from API 13; older devices fall back to the deprecated width and
        // height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        // Orientation is stored statically for the camera callback; density turns dp into pixels
        // in the preview size methods.
        orientation = getResources().getConfiguration().orientation;
        density = getResources().getDisplayMetrics().density;

        // Initialise UI elements
        videoPlayerView = (SurfaceView) findViewById(R.id.videoPlayer);
        cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);

        buttonsLayout = (LinearLayout) findViewById(R.id.view);
        durationLayout = (LinearLayout) findViewById(R.id.durationView);
        nameTextView = (TextView) findViewById(R.id.nametview);
        timerTextView = (TextView) findViewById(R.id.timertview);
        speakerButton = (ImageView)findViewById(R.id.speaker_button);
        keypadButton = (ImageView)findViewById(R.id.keypad_button);
        muteButton = (ImageView)findViewById(R.id.mute_button);
        holdButton = (ImageView)findViewById(R.id.hold_button);

        dialpadDrawer = (MultiDirectionSlidingDrawer)findViewById(R.id.dialpad_drawer);
        dialpadHandle = (ImageView)findViewById(R.id.handle);

        // PadStateListener restores the keypad button and the handle image when the drawer closes.
        dialpadDrawer.setDialpadListener(new PadStateListener(this));
        dialpadDrawer.setDialpadOpenListener(new DialpadOpenListener(this));

        // Adjusting size of video player
        videoPlayerView.getParent();
        ViewGroup.LayoutParams parameters = videoPlayerView.getLayoutParams();

        // encodeWidth / encodeHeight is integer division, giving 1 for both 640x480 and 320x240,
        // so the test is whether the screen is taller than it is wide. Example at 640x480 on a
        // 1080x1920 screen: 1.78 > 1, so the player is 1080 wide and 1080*640/480 = 1440 tall. On
        // a 1920x1080 screen, 0.5625 is not > 1, so the player is 1080 tall and 1080*480/640 = 810
        // wide.
        if (screenHeight / screenWidth > encodeWidth / encodeHeight) {
            videoWidth = screenWidth;
            videoHeight = screenWidth * encodeWidth / encodeHeight;
        } else {
            videoHeight = screenHeight;
            videoWidth = screenHeight * encodeHeight / encodeWidth;
        }

        // Truncated to whole pixels for the layout.
        parameters.width = (int) videoWidth;
        parameters.height = (int) videoHeight;

        videoPlayerView.setLayoutParams(parameters);

        try {
            // Places the camera preview at the player's X and at half of the player's Y;
            // exceptions are only printed.
            float lpx = videoPlayerView.getX();
            float lpy = videoPlayerView.getY();

            cameraPreview.setY(lpy / 2);
            cameraPreview.setX(lpx);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The launching intent must carry codec_type as a numeric string; a non-numeric value
        // makes parseInt throw here, outside any catch.
        codecType = Integer.parseInt(getIntent().getExtras().getString(
                "codec_type"));

        phoneNumber = getIntent().getExtras().getString("number");
        nameTextView.setText(phoneNumber);
        // The raw number is shown first and is replaced by the contact name when one is found.
        String customName = com.elvalio.itelmobiledialer.util.ContactUtils.getContactName(this, phoneNumber);
        if (customName == null)
            customName = phoneNumber;
        nameTextView.setText(customName);

        statusThread.start();

        cameraSurfaceCallback = new EncodingSurfaceCallback(this);
        videoSurfaceCallback = new VideoSurfaceCallback(this);
        // The camera surface callback opens the camera and encoder when its surface is created;
        // the video surface has its own callback.
        cameraPreview.getHolder().addCallback(cameraSurfaceCallback);
        videoPlayerView.getHolder().addCallback(videoSurfaceCallback);

        buttonsAnimListener = new ButtonsAnimationListener(this);
        durationAnimListener = new DurationAnimationListener(this);

        buttonsSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_slide_down);
        buttonsSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_slide_up);

        buttonsSlideDown.setAnimationListener(buttonsAnimListener);
        buttonsSlideUp.setAnimationListener(durationAnimListener);

        durationSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.duration_slide_up);
        durationSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.duration_slide_down);

        durationSlideUp.setAnimationListener(buttonsAnimListener);
        durationSlideDown.setAnimationListener(durationAnimListener);

        lastTouchTime = 0;
        // Controls hide 5000 ms after launch unless a tap restarts the timer; the Timer runs its
        // tasks on a daemon thread.
        hideTimer = new Timer(true);
        hideTask = new AutoHideTask(this);
        hideTimer.schedule(hideTask, 5000);

        // Dialer events arrive on this action; the receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
        getIntent().getStringExtra("from_dialer");
        getIntent().getStringExtra("number");

        RelativeLayout mainRL = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        // Touches on the camera preview go to VideoTouchListener; touches that no view consumes
        // reach onTouchEvent.
        touchHandler = new VideoTouchListener(this, this, cameraPreview, mainRL);
        cameraPreview.setOnTouchListener(touchHandler);

        // Gesture to detect some gestures such as single tap, double tap etc
        gestureDetector = new GestureDetectorCompat(this,
                new GestureHandler(this));

        // Hardware volume keys control the voice-call stream while this screen is up; the speaker
        // starts switched on.
        savedVolumeStream = getVolumeControlStream();
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        setSpeakerState(true);
    }

    /**
     * Assigned in onCreate and attached as the camera preview's touch listener.
     */
    VideoTouchListener touchHandler;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees each event first; its result is ignored, and the superclass
        // still handles the event.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        Log.i(logTag, "onResume");
        super.onResume();

        AppState.activityResumed();

        // If the call state is already READY when this screen resumes, the activity closes itself.
        if (SIPProvider.callState == CallState.READY)
            finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        // Camera rotation follows the display's rotation constant together with the current encode
        // size; cameraController is assigned in the camera surface callback.
        cameraController.updateRotation(rotation, encodeWidth, encodeHeight);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        Log.i(logTag, "onPause");

        AppState.activityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(logTag, "onDestroy");

        // Undoes the registrations from onCreate (status thread, hide timer, the three local
        // receivers and the proximity listener), then turns the speaker off and restores the
        // volume stream.
        statusThread.cancel();
        hideTimer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openDecoderReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        setSpeakerState(false);
        setVolumeControlStream(savedVolumeStream);
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Builds and starts the encoder for codecType: 264 gives an H264Encoder, 2631998 gives an
     * H263Encoder, and any other value returns null. Both paths configure
     * ColorFormatAndRotationHandler with the encode size, set a start time in microseconds
     * (System.nanoTime()/1000) and start encoding. An exception finishes the activity and returns
     * whatever had been assigned, which may be null or an encoder that did not start.
     */
    protected final Encoder createEncoder() {
        Encoder encoder = null;
        try {
            if (codecType == 264) {
                Log.i(
                        logTag,
                        "VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H264 : "
                                + prefs.getString(
                                "video_selected_codec_for_next_run_for_h264",
                                "video_codec_library_undefined"));

                encoder = new H264Encoder(encodeWidth, encodeHeight, this);

                ColorFormatAndRotationHandler.configure(encodeHeight,
                        encodeWidth);

                // start time in microseconds
                encoder.setStartTime(System.nanoTime() / 1000);
                encoder.startEncoding();

            } else if (codecType == 2631998) {
                encoder = new com.elvalio.itelmobiledialer.video.encoding.H263Encoder(encodeWidth,
                        encodeHeight, this);
                ColorFormatAndRotationHandler.configure(encodeHeight,
                        encodeWidth);

                encoder.setStartTime(System.nanoTime() / 1000);
                encoder.startEncoding();
            }

            encoderReady = true;

        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }
        return encoder;
    }

    /**
     * Instance field initializers run before onCreate, so this receiver exists when onCreate
     * registers it, even though it is declared down here.
     */
    BroadcastReceiver dialerReceiver = new DialerEventReceiver(this);

    /**
     * Local copies of the mute and speaker states last sent to the dialer; the toggles in onClick
     * flip them.
     */
    private boolean muted = false, speakerOn = false;

    /**
     * Tells the dialer to start or stop the speaker by local broadcast and shows the state through
     * the button background; the state is never read back from the dialer.
     */
    private void setSpeakerState(boolean on) {
        if (on) {
            sendDialerGuiBroadcast("from_call", "start_speaker");
            speakerOn = true;
            speakerButton.setBackgroundResource(R.drawable.btn_rec_pressed);
        }
        else {
            sendDialerGuiBroadcast("from_call", "stop_speaker");
            speakerOn = false;
            speakerButton.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
        }
    }

    /**
     * Posting to the main handler runs CloseVideoCallRunnable on the main thread after the current
     * message, whichever thread calls this.
     */
    final void postUiReset() {
        handler.post(new CloseVideoCallRunnable(this));
    }

    /**
     * Every dialer command goes out on the dialerguiintent action with one string extra, for
     * example from_call=reject.
     */
    private void sendDialerGuiBroadcast(String key, String message) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, message);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Dispatches control clicks by view id; unknown ids do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.speaker_button:
                setSpeakerState(!speakerOn);
                break;

            case R.id.endcall_button:
                rejectCall();
                break;

            case R.id.mute_button:
                // Each press flips mute, broadcasts start_mute or stop_mute, and updates the toast
                // and the button background to match.
                if (!muted) {
                    Toast.makeText(this, getString(R.string.mute_on),
                            Toast.LENGTH_SHORT).show();
                    sendDialerGuiBroadcast("from_call", "start_mute");
                    muted = true;
                    muteButton.setBackgroundResource(R.drawable.btn_rec_pressed);
                } else {
                    Toast.makeText(this, getString(R.string.mute_off),
                            Toast.LENGTH_SHORT).show();
                    sendDialerGuiBroadcast("from_call", "stop_mute");
                    muted = false;
                    muteButton.setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));
                }

                break;

            case R.id.keypad_button:
                // The drawer's close listener also clears this background when the drawer is
                // closed another way.
                if (!dialpadDrawer.isOpened()) {
                    dialpadDrawer.open();
                    keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
                } else {
                    dialpadDrawer.close();
                    keypadButton.setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));
                }

                break;

            case R.id.hold_button:
                // Hold only flips the static flag; no broadcast is sent from here.
                onHold = !onHold;
                break;

            case R.id.cameraSwitchButton:
                Toast.makeText(getApplicationContext(), "Switching Camera", Toast.LENGTH_SHORT).show();
                // Switching reuses the encode size and the orientation saved in onCreate.
                cameraController.switchCamera(encodeWidth, encodeHeight, orientation);
                break;

            default:
                break;
        }

    }

    /**
     * Display density read in onCreate, used to multiply dp values into pixels.
     */
    float density;

    /**
     * Sets a 120x160 dp preview; at density 2.0 that is (int)240.5 = 240 by (int)320.5 = 320 px,
     * where the +0.5 rounds to the nearest pixel. If the preview sits at or left of the parent's
     * X, or at or above its Y, it is moved in by 45 dp or 60 dp (90 or 120 px at density 2).
     */
    public final void setMediumPreview() {
        View parent = (View) cameraPreview.getParent();

        ViewGroup.LayoutParams parameters = cameraPreview.getLayoutParams();
        parameters.width = (int) (120 * density + 0.5f);
        parameters.height = (int) (160 * density + 0.5f);
        cameraPreview.setLayoutParams(parameters);

        try {
            float lpx = parent.getX();
            float lpy = parent.getY();

            float cx = cameraPreview.getX();
            float cy = cameraPreview.getY();

            if (cx <= lpx) {
                cameraPreview.setX(lpx + (45 * density + 0.5f));
            }

            if (cy <= lpy) {
                cameraPreview.setY(lpy + (60 * density + 0.5f));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        quality = "MEDIUM";
    }

    /**
     * Same rounding at 75x100 dp (150x200 px at density 2), with no repositioning.
     */
    public final void setSmallPreview() {
        ViewGroup.LayoutParams parameters = cameraPreview.getLayoutParams();
        parameters.width = (int) (75 * density + 0.5f);
        parameters.height = (int) (100 * density + 0.5f);
        cameraPreview.setLayoutParams(parameters);

        quality = "SMALL";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getNumber maps the key code to its number character on that input device. Only 0-9, #, *
        // and delete return true and are consumed; every other key returns false without calling
        // the superclass handler.
        KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(event.getDeviceId());
        char aChar = keyCharacterMap.getNumber(keyCode);

        return ((aChar >= '0' && aChar <= '9') || aChar == '#' || aChar == '*' || keyCode == KeyEvent.KEYCODE_DEL);

    }

    /**
     * Tells the dialer to reject, queues the UI close on the main handler, then stops playback;
     * mediaController is assigned by startPlaying.
     */
    final void rejectCall() {
        sendDialerGuiBroadcast("from_call", "reject");

        postUiReset();

        mediaController.stopPlayback();

    }

    /**
     * Releases only when the lock exists and is held, so calls after the first release do nothing.
     */
    public final void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        View view = ((ViewGroup) window.getDecorView().findViewById(
                android.R.id.content)).getChildAt(0);
        // values[0] is the proximity reading: any value above 0 counts as far and shows the
        // content, while 0 hides the content view and sets fullscreen.
        if (event.values[0] > 0.0) {
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            view.setVisibility(View.VISIBLE);
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            view.setVisibility(View.INVISIBLE);
        }
        // The flag changes take effect only once the edited params are written back to the window.
        window.setAttributes(params);
    }

    /**
     * The parameters shadow the fields. A cancelled Timer cannot schedule again, so a new daemon
     * Timer replaces it and is stored in the field; the old task is cancelled, and a
     * RescheduledHideTask runs after 5000 ms.
     */
    public final void restartHideTimer(Timer hideTimer, TimerTask hideTask) {
        if (hideTimer != null)
            hideTimer.cancel();

        hideTimer = new Timer(true);
        this.hideTimer = hideTimer;

        if (hideTask != null)
            hideTask.cancel();

        hideTimer.schedule(new RescheduledHideTask(this), 5000);
    }

    /**
     * Shows hidden controls with the slide animations; if the controls are already visible, it
     * only restarts the auto-hide timer. A GONE layout matches neither branch.
     */
    public final void toggleControls() {
        lastTouchTime = System.currentTimeMillis();
        Log.w("SingleTap", "visilibility : " + buttonsLayout.getVisibility());
        if (buttonsLayout
                .getVisibility() == View.INVISIBLE) {
            buttonsLayout.setVisibility(View.VISIBLE);
            buttonsLayout.startAnimation(buttonsSlideUp);

            durationLayout.setVisibility(View.VISIBLE);
            durationLayout.startAnimation(durationSlideDown);
        } else if (buttonsLayout.getVisibility() == View.VISIBLE) {
            restartHideTimer(hideTimer, hideTask);
        }
    }

    /**
     * Replaces any previous player, which is stopped and released first with errors only printed.
     * useAlternatePlayer picks AlternateVideoPlayer over StandardVideoPlayer. codecType 264 uses
     * player format 264 with H264PlaybackController; other values use format 263, and 263 or
     * 2631998 pick the H.263 or H.263+ controller.
     */
    void startPlaying(RenderingSurface surface, boolean useAlternatePlayer) {
        Log.d(logTag, "startPlaying() function called");
        try {
            // release the previous player before creating a new one
            try {
                if (videoPlayer != null) {
                    videoPlayer.stopPlaying();
                    videoPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (codecType == 264) {
                Log.d(logTag, "H.264");
                if (useAlternatePlayer) {
                    videoPlayer = new AlternateVideoPlayer(264, this);
                } else {
                    videoPlayer = new StandardVideoPlayer(264, this);
                }
                videoPlayer.setVideoSize(encodeWidth, encodeHeight);
                videoPlayer.setSurface(surface);
                mediaController = new H264PlaybackController(videoPlayer);
            } else {
                Log.d(logTag, "H.263");
                if (useAlternatePlayer) {
                    videoPlayer = new AlternateVideoPlayer(263, this);
                } else {
                    videoPlayer = new StandardVideoPlayer(263, this);
                }
                videoPlayer.setVideoSize(encodeWidth, encodeHeight);
                videoPlayer.setSurface(surface);
                if (codecType == 263) {
                    mediaController = new H263PlaybackController(videoPlayer);
                } else if (codecType == 2631998) {
                    mediaController = new H263PlusPlaybackController(videoPlayer);
                }
            }

            // A SocketException or NumberFormatException from this block is only printed; any
            // other exception passes to the caller.
            mediaController.start();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }
}
