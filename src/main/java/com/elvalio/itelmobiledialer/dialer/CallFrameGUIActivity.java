/*
 * Shows one call's screen (the number, the contact's name and photo, an accept/decline or end-call
 * area) and offers mute, speaker, Bluetooth, sound, volume and DTMF dial-pad controls. It does not
 * run the call itself: each user action is sent as a local broadcast carrying a "from_call" or
 * "send_dtmf" extra, and updates come back through a receiver registered on the
 * broadcastfromdialer action in onCreate and removed in onDestroy. The listener, receiver and
 * runnable objects are built with this activity as their argument, and the package-private methods
 * such as switchToActiveCall, setMute, setSpeaker, setBluetoothAudio and closeAfterDelay can be
 * reached from them. onCreate takes a screen wake lock, a Wi-Fi lock and a proximity listener, and
 * onDestroy releases them after sending stop messages for any toggle still checked.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.CaptureStats;
import com.elvalio.itelmobiledialer.media.PacketStats;
import com.elvalio.itelmobiledialer.media.PlaybackStats;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppState;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DtmfPlayer;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * Suppresses lint warnings about calls newer than the minimum SDK, so every such call, like
 * getProfileProxy, must stay behind its own Build.VERSION check.
 */
@SuppressLint("NewApi")
public class CallFrameGUIActivity extends Activity implements
		SensorEventListener {

	TextView timerTextView, statusTextView;
	private int callMode = 1;
	private TextView numberTextView, nameTextView, enterNumberText;
	private ImageView contactImage;
	private ToggleButton muteButton;
	private ToggleButton speakerButton, soundButton;
	ToggleButton bluetoothButton;
	private LinearLayout muteButtonBack, bluetoothButtonBack, speakerButtonBack, soundButtonBack;
	private LinearLayout acceptDeclineButtonSpace, endCallButtonSpace;
	private Sensor proximitySensor;
	private SensorManager sensorManager;
	private Handler handler;
	private SeekBar inControlSeekBar, outControlSeekBar;
	ImageView handleImage;

	/**
	 * Static, so it outlives any one activity instance and can be read from other threads;
	 * onCreate resets it from initialSpeakerOn and setSpeaker keeps it matching the last speaker
	 * request.
	 */
	public static volatile boolean speakerOn = false;
	PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	int callDuration, unusedCounter;
	/**
	 * Resource entry name of the in-volume label now shown in green, so resetSeekBarLabel can turn
	 * that same label white again.
	 */
	String inLabelId = "in_control_1";
	String outLabelId = "out_control_1";

	/**
	 * Volume-key stream that was active before this screen changed it; onDestroy puts it back.
	 */
	private int savedVolumeStream;
	private MultiDirectionSlidingDrawer dialpadDrawer;
	LinearLayout qualityBar;
	TextView linkQualityText;
	ImageView linkQualityImage;
	private final boolean initialSpeakerOn = false;

	DtmfPlayer dtmfPlayer;
	private ImageView soundControlButton;
	private ViewGroup soundControlPanel;
	private boolean soundPanelVisible = false;
	int qualityCounter = 0;

	int tickCount = 0;
	final int tickLimit = 5;

	BluetoothHeadset bluetoothHeadset;
	private BluetoothProfile.ServiceListener profileListener;
	BluetoothAdapter bluetoothAdapter = null;
	/**
	 * When true, onResume finishes a Bluetooth request: it fetches the headset proxy if the
	 * adapter is on, or unchecks the button if it is off, and then clears the flag.
	 */
	boolean bluetoothPending = false;
	private BluetoothDevice bluetoothDevice = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Static values survive between calls in the same process, so they are reset here or the
		// previous call's speaker state and counters would carry over.
		speakerOn = initialSpeakerOn;
		tickCount = 0;
		PlaybackStats.counter = 0;
		CaptureStats.counter = 0;

		// Read before the stream changes below, so the value saved is the one the screen started
		// with.
		savedVolumeStream = getVolumeControlStream();

		setContentView(R.layout.callframe);

		handler = new Handler();
		qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
		qualityBar.setVisibility(View.INVISIBLE);

		linkQualityText = (TextView) findViewById(R.id.link_quality);
		linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);
		soundControlButton = (ImageView) findViewById(R.id.sound_control_button);
		soundControlPanel = (ViewGroup) findViewById(R.id.sound_control_panel);

		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		handleImage = (ImageView) findViewById(R.id.handle);
		dialpadDrawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
		dialpadDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this));

		endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);

		statusTextView = (TextView) findViewById(R.id.statustview);
		timerTextView = (TextView) findViewById(R.id.timertview);

		numberTextView = (TextView) findViewById(R.id.numtview);
		nameTextView = (TextView) findViewById(R.id.nametview);
		enterNumberText = (TextView) findViewById(R.id.enternumber);
		contactImage = (ImageView) findViewById(R.id.contact_image);

		muteButton = (ToggleButton) findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new MuteCheckedListener(this));

		bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
		bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckedListener(this));

		speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
		speakerButton.setOnCheckedChangeListener(new SpeakerCheckedListener(this));

		soundButton = (ToggleButton) findViewById(R.id.sound_button);
		soundButton.setOnCheckedChangeListener(new SoundCheckedListener(this));

		muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);

		inControlSeekBar = (SeekBar) findViewById(R.id.in_control);
		inControlSeekBar.setOnSeekBarChangeListener(new InControlSeekBarListener(this));

		outControlSeekBar = (SeekBar) findViewById(R.id.out_control);
		outControlSeekBar.setOnSeekBarChangeListener(new OutControlSeekBarListener(this));

		linkQualityText.setVisibility(View.GONE);
		linkQualityImage.setVisibility(View.GONE);

		// Chooses the toggles by API level: below Gingerbread, mute and sound; from Gingerbread up
		// to Honeycomb, mute and Bluetooth; Honeycomb and later, mute, speaker and Bluetooth.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			muteButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.GONE);

			muteButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);

			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack
					.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		} else {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);

			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack
					.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}

		dtmfPlayer = new DtmfPlayer();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Starts in the accept/decline layout; an outgoing call switches to the end-call layout
		// just below.
		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);

		LocalBroadcastManager.getInstance(this).registerReceiver(
				broadcastReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

		Intent i = getIntent();
		// "incoming" sets the ring stream and keeps accept/decline visible, "outgoing" calls
		// switchToActiveCall, and null or any other value leaves the default layout; compareTo ==
		// 0 is an exact, case-sensitive match.
		String from = i.getStringExtra("from_dialer");

		if (from != null) {
			if (from.compareTo("incoming") == 0) {

				statusTextView
						.setText(getString(R.string.incoming_call));
				setVolumeControlStream(AudioManager.STREAM_RING);
				findViewById(R.id.endcall_button_space).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.accept_decline_button_space)
						.setVisibility(View.VISIBLE);

			}

			else if (from.compareTo("outgoing") == 0) {
				statusTextView.setText(getString(R.string.calling));
				switchToActiveCall();
			}
		}

		String num = getIntent().getStringExtra("number");

		numberTextView.setText(num);

		// A number with no contact match shows the localized unknown label.
		String name = ContactUtils.getContactName(this, num);
		if (name == null) {
			name = getString(R.string.unknown);
		}

		nameTextView.setText(name);

		// Uses the contact's bitmap first and its photo URI second; if both are missing, the
		// layout's default image stays.
		Bitmap bitmap = ContactUtils.getContactPhoto(this, num);
		if (bitmap == null) {

			Uri uri = ContactUtils.getContactPhotoUri(CallFrameGUIActivity.this, num);

			if (uri != null) {
				contactImage.setImageURI(uri);
			}
		} else {
			contactImage.setImageBitmap(bitmap);
		}

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		try {
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; if creation
			// throws, wakeLock stays null, which is why it is null-checked before acquire and
			// release.
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
													PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"MobileDialer");
		} catch (Exception e) {
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// A true fromDialogue extra sends the accept broadcast at once, before the proximity
		// listener and locks are set up.
		if (getIntent().getBooleanExtra("fromDialogue", false) == true) {
			acceptCall();
		}

		// The Handler was made on the main thread, so sensor callbacks arrive there and may touch
		// views directly.
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL, handler);
		if (wakeLock != null) {
			wakeLock.acquire();
		}

		// dismiss keyguard, show when locked, turn screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow()
				.addFlags(
						android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A full Wi-Fi lock keeps the radio active while the screen dims; if it fails, the error
		// is logged and wifiLock may stay null, which onDestroy checks.
		try {
			WifiManager wifiManager = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"MobileDialer");
			wifiLock.acquire();
		} catch (Exception e) {
			Log.e("MobileDialer", "WifiLock: ", e);
		}

	}

	public void onClick(View v) {

		// Dispatches by view id; the end-call and decline buttons both reject the call, so both
		// close the screen after the delay in closeAfterDelay.
		switch (v.getId()) {
		case R.id.endcall_button: {
			rejectCall();
			break;
		}

		case R.id.accept_button: {
			acceptCall();
			break;
		}

		case R.id.decline_button: {
			rejectCall();
			break;
		}

		case R.id.sound_control_button:
		case R.id.close_button:
		{
			// Both the sound control button and the panel's close button flip the same flag, which
			// switches the icon and the panel's visibility together.
			if( !soundPanelVisible ) {
				soundControlButton.setImageResource(R.drawable.gain_on);
				soundControlPanel.setVisibility(View.VISIBLE);
			} else {
				soundControlButton.setImageResource(R.drawable.gain_off);
				soundControlPanel.setVisibility(View.GONE);
			}
			
			soundPanelVisible = !soundPanelVisible;
			
			break;
		}
		
		// Each keypad key sends its digit to the dialer, appends it to the shown text and plays
		// the matching local tone through DtmfPlayer.
		case R.id.cp_one: {
			sendDialerIntent("send_dtmf", "1");
			enterNumberText.setText(enterNumberText.getText().toString() + "1");
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_1);
			break;
		}

		case R.id.cp_two: {
			sendDialerIntent("send_dtmf", "2");
			enterNumberText.setText(enterNumberText.getText().toString() + "2");
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_2);
			break;
		}

		case R.id.cp_three: {
			sendDialerIntent("send_dtmf", "3");
			enterNumberText.setText(enterNumberText.getText().toString() + "3");
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_3);
			break;
		}

		case R.id.cp_four: {
			sendDialerIntent("send_dtmf", "4");
			enterNumberText.setText(enterNumberText.getText().toString() + "4");
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_4);
			break;
		}

		case R.id.cp_five: {
			sendDialerIntent("send_dtmf", "5");
			enterNumberText.setText(enterNumberText.getText().toString() + "5");
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_5);
			break;
		}

		case R.id.cp_six: {
			sendDialerIntent("send_dtmf", "6");
			enterNumberText.setText(enterNumberText.getText().toString() + "6");
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_6);
			break;
		}

		case R.id.cp_seven: {
			sendDialerIntent("send_dtmf", "7");
			enterNumberText.setText(enterNumberText.getText().toString() + "7");
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_7);
			break;
		}

		case R.id.cp_eight: {
			sendDialerIntent("send_dtmf", "8");
			enterNumberText.setText(enterNumberText.getText().toString() + "8");
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_8);
			break;
		}

		case R.id.cp_nine: {
			sendDialerIntent("send_dtmf", "9");
			enterNumberText.setText(enterNumberText.getText().toString() + "9");
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_9);
			break;
		}
		case R.id.cp_star: {
			sendDialerIntent("send_dtmf", "*");
			enterNumberText.setText(enterNumberText.getText().toString() + "*");
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_S);
			break;
		}

		case R.id.cp_zero: {
			sendDialerIntent("send_dtmf", "0");
			enterNumberText.setText(enterNumberText.getText().toString() + "0");
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_0);
			break;
		}
		case R.id.cp_hash: {
			sendDialerIntent("send_dtmf", "#");
			enterNumberText.setText(enterNumberText.getText().toString() + "#");
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_P);
			break;
		}

		}
	}

	/**
	 * Created as the instance is built, before onCreate, so the receiver registered there is the
	 * same object onDestroy unregisters.
	 */
	private BroadcastReceiver broadcastReceiver = new CallBroadcastReceiver(this);

	@Override
	protected void onResume() {
		super.onResume();
		
		AppState.onActivityResume();
		
		// If the SIP state is READY when the screen comes back, it is finished at once instead of
		// shown again.
		if( SIPProvider.callState == CallState.READY ) {
			finish();
		} 
		else {
			// With the adapter on, Honeycomb and later request the headset proxy; with it off, the
			// button is unchecked; below Honeycomb with the adapter on, only the flag is cleared.
			if (bluetoothPending == true) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
						&& bluetoothAdapter.isEnabled()) {
					profileListener = new BluetoothResumeServiceListener(this);

					bluetoothAdapter.getProfileProxy(CallFrameGUIActivity.this,
							profileListener,
							BluetoothProfile.HEADSET);
				} else if (bluetoothPending == true
						&& bluetoothAdapter.isEnabled() == false) {
					bluetoothButton.setChecked(false);
				}
				bluetoothPending = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		
		// Restores the volume stream first, then unregisters so no more dialer broadcasts arrive,
		// then sends stop messages for each toggle still on so the dialer side does not keep
		// speaker, mute or Bluetooth active after the screen is gone.
		setVolumeControlStream(savedVolumeStream);
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				broadcastReceiver);
		
		if( speakerButton.isChecked() ) {
			sendDialerIntent("from_call", "stop_speaker");
		}
		
		if( muteButton.isChecked() ) {
			sendDialerIntent("from_call", "stop_mute");
		}
		
		if( bluetoothButton.isChecked() ) {
			sendDialerIntent("from_call", "stop_bluetooth");
		}
		
		sensorManager.unregisterListener(this);
		if (wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
		}
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
		super.onDestroy();
	}

	final void closeAfterDelay() {
		
		qualityBar.setVisibility(View.INVISIBLE);
		// The CloseCallRunnable runs on the main thread 200 ms later; in the meantime the quality
		// bar is already hidden.
		handler.postDelayed(new CloseCallRunnable(this), 200);
	}
	
	
	final void sendDialerIntent(String key, String value) {
		// Local broadcasts only reach receivers inside this app process.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Each broadcast carries one key/value pair, so every command is a separate intent.
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		KeyCharacterMap key = KeyCharacterMap.load(event.getDeviceId());

		// getNumber gives the key's digit or symbol character, or '\0' when the key has none.
		char ch = key.getNumber( keyCode );

		/** Backspace is accepted as input too, though it is not a digit.
		 */

		if( ((ch >= '0') && (ch <= '9')) || (ch == '#') || (ch == '*')
				|| (keyCode == KeyEvent.KEYCODE_DEL) )
		{
			// Returning true consumes digits, '#', '*' and delete, so default key handling never
			// sees them.
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_CALL)
		{
			// The hardware call key accepts and the end key rejects; every other key returns
			// false.
			acceptCall();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_ENDCALL)
		{
			rejectCall();
			return true;
		}

		return false;
	}

	private void acceptCall() {
		// Only the accept message is sent; the layout is not switched here.
		sendDialerIntent("from_call",
				"accept");
	}

	private void rejectCall() {
		sendDialerIntent("from_call",
				"reject");

		// The reject message goes out first, and the screen closes 200 ms later through
		// closeAfterDelay.
		closeAfterDelay();
	}
	 		
	//sensor code snippet to make screen dark
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { //not used
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
			Window mCurrentWindow = getWindow();   
			WindowManager.LayoutParams params = getWindow().getAttributes();
		    // Child 0 of the content frame is the root view inflated from the callframe layout, so
		    // hiding it blanks the whole call screen.
		    View view = ((ViewGroup) mCurrentWindow.getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		    
		  float distance = event.values[0]; 
		    // values[0] is the distance in centimetres, and many sensors report only 0 or their
		    // maximum; for example 0.0 hides the screen and sets fullscreen, while 5.0 shows it
		    // again and clears fullscreen.
		    if(distance > 0) //Region user is far from sensor
		    {
		     params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		        view.setVisibility(View.VISIBLE);
		        
		    }
		    else //Region next to sensor
		    {
		     params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		        view.setVisibility(View.INVISIBLE);
		        
		    }
		    mCurrentWindow.setAttributes(params);
		
	}
	
	//end of sensor code snippet
	
	final void switchToActiveCall() {
		// From here on, the volume keys adjust the voice call stream instead of the ring stream.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		findViewById(R.id.accept_decline_button_space).setVisibility(
				View.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
	}

	final void setBluetoothAudio(boolean checked) {
		
		if (checked) {

			// Asks the user to turn Bluetooth on with request code 100; onActivityResult matches
			// that code and, on RESULT_OK, calls this method again with true.
			if( !bluetoothAdapter.isEnabled() ) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 100);
			}
			else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// On Honeycomb and later, the headset proxy is delivered later to the service
					// listener, so nothing more happens here until it connects.
					profileListener = new BluetoothToggleServiceListener(this);

					bluetoothAdapter.getProfileProxy(CallFrameGUIActivity.this,
							profileListener,
							BluetoothProfile.HEADSET);
				}
				else {
					// Below Honeycomb, no headset proxy is fetched; the start message is sent
					// directly.
					Toast.makeText(this, getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
					sendDialerIntent("from_call", "start_bluetooth");
				}
			}
		}
		else {
			Toast.makeText(this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
			sendDialerIntent("from_call", "stop_bluetooth");
		}
		
	}
	
	//on activity result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		 if (requestCode == 100){
		        if(resultCode == RESULT_OK){
		        	
		        	setBluetoothAudio(true);
		            
		        }
		        else {
		            
		        	// setChecked(false) also fires the button's change listener when the state
		        	// actually changes.
		        	bluetoothButton.setChecked(false);
		        	
		        }
		    }
	}

	// restores the default color of the currently highlighted volume label
	final void resetSeekBarLabel(SeekBar bar) {
		String labelId;
		// Any bar other than in_control is treated as the out bar.
		if (bar.getId() == R.id.in_control) {
			labelId = inLabelId;
		} else {
			// Both fields start at level 1.
			labelId = outLabelId;
		}
		if (labelId != null) {
			((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
					.setTextColor(Color.WHITE);
		}
	}

	// highlights the volume label matching the seek bar's level
	final void highlightSeekBarLabel(SeekBar bar, int level) {
		String labelId;
		if (bar.getId() == R.id.in_control) {
			// The chosen id is remembered in inLabelId or outLabelId so that resetSeekBarLabel can later turn
			// the same label back to white. The layout must hold a view named after every level
			// the bar can report; for example, level 3 on the out bar looks up out_control_3.
			labelId = "in_control_" + level;
			inLabelId = labelId;
		} else {
			labelId = "out_control_" + level;
			outLabelId = labelId;
		}
		((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
				.setTextColor(Color.GREEN);
	}

	final void setMute(boolean on) {
		if (on) {
			sendDialerIntent("from_call", "start_mute");
		} else {
			sendDialerIntent("from_call", "stop_mute");
		}
	}

	final void setSpeaker(boolean on) {
		if (on) {
			sendDialerIntent("from_call", "start_speaker");
			// speakerOn changes with each request, without waiting for any reply from the dialer
			// side.
			speakerOn = true;
		} else {
			sendDialerIntent("from_call", "stop_speaker");
			speakerOn = false;
		}
	}

	final void setSoundStopped(boolean stopped) {
		// The flag is inverted with respect to the message: true sends stop_sound and false sends
		// start_sound.
		if (stopped) {
			sendDialerIntent("from_call", "stop_sound");
		} else {
			sendDialerIntent("from_call", "start_sound");
		}
	}

	// rates the link from the share of missing packets
	final void updateLinkQuality() {
		// With no packets received, it reports a network error and keeps both counters unreset, so
		// the counts keep building until packets arrive.
		if (PacketStats.getReceivedCount() == 0) {
			linkQualityText.setText(getString(R.string.quality_network_error));
			linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
		} else {
			// Integer division of the missing count by 5; for example 104 missing gives 20 (good),
			// 150 gives 30 (medium) and 250 gives 50 (poor).
			int missingPercent = PacketStats.getMissingCount() / 5;
			// Both counters are cleared after each reading, so every call measures only the
			// packets since the last one.
			PacketStats.resetMissingCount();
			PacketStats.resetReceivedCount();
			Log.i("CallQuality", "missing % is " + missingPercent);
			if (missingPercent <= 20) {
				linkQualityText.setText(getString(R.string.quality_good));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
			} else if (missingPercent <= 40) {
				linkQualityText.setText(getString(R.string.quality_medium));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
			} else {
				linkQualityText.setText(getString(R.string.quality_poor));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
			}
			linkQualityText.setVisibility(View.GONE);
			linkQualityImage.setVisibility(View.GONE);
		}
	}

}
