/*
 * Shows one contact's details from intent extras: the name, phone numbers from ContactUtils, a
 * favourite star, and a photo scaled to screen width and cropped to a centred band. The call, SMS
 * and IMS buttons in the options panel broadcast the number locally, as digits only, and close the
 * activity. A downward drag widens the photo band in 5 dp steps, and lifting the finger restores
 * the first crop. A local dialpad receiver is registered in onCreate and unregistered in
 * onDestroy, and resume and leave-hint events are reported to AppState.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.AppState;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {

	private float screenWidth;
	private float screenHeight;
	private GestureDetector gestureDetector;
	private ImageButton favouriteButton = null;
	private String contactName = null;
	private String lookupKey = null;
	Long contactId = null;
	ListView phoneNumberListView;
	/**
	 * Package-visible, and it starts empty. onClick strips every non-digit from it before sending.
	 */
	String phoneNumber = "";
	LinearLayout showOptionsLayout = null;
	private LinearLayout show_details = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;
	private ImageView contactImage;
	/**
	 * The photo after scaling to screen width. onScroll cuts new bands from it.
	 */
	private Bitmap originalBitmap = null;
	/**
	 * The crop made in onCreate. It is shown again when a drag ends.
	 */
	private Bitmap croppedBitmap = null;
	private Handler handler;
	/**
	 * Pixels trimmed from the top of the scaled photo. The same amount is trimmed from the bottom,
	 * so the band stays centred.
	 */
	private int imageScrollOffset;
	private boolean imageScrolled = false;
	/**
	 * Photo height after scaling to screen width, keeping the aspect ratio.
	 */
	private float scaledImageHeight;
	/**
	 * Created with the field so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver dialpadReceiver = new DialpadIntentReceiver(ShowDetailsActivity.this);

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_show_details);
		handler = new Handler(getMainLooper());
		Intent intent = getIntent();
		contactName = intent.getStringExtra("name");
		// The id is -1 when the extra is missing, and ContactUtils then receives "-1".
		contactId = intent.getLongExtra("_id", -1);
		lookupKey = intent.getStringExtra("lookup");
		showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		callButton = (ImageButton) showOptionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) showOptionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) showOptionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		// The options panel starts hidden, and back hides it again when it is visible.
		showOptionsLayout.setVisibility(View.GONE);
		show_details = (LinearLayout) findViewById(R.id.show_details);

		LocalBroadcastManager.getInstance(this).registerReceiver(	dialpadReceiver,	new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		favouriteButton = (ImageButton) findViewById(R.id.fav);
		favouriteButton.setOnClickListener(new FavouriteClickListener(this));

		updateFavouriteIcon();

		ArrayList phoneDetails = ContactUtils.getPhoneNumbers(this, "" + contactId);

		Display mDisplay = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// Display.getSize needs API 13. Older devices use the width and height getters instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			mDisplay.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = mDisplay.getWidth();
			screenHeight = mDisplay.getHeight();
		}
		gestureDetector = new GestureDetector(this, this);
		contactImage = (ImageView) findViewById(R.id.contact_image);
		// The image view is at least 160 dp tall, the same height the crop aims for.
		contactImage.setMinimumHeight((int) dpToPx(160, this));

		Uri thumbnailUri;
		thumbnailUri = ContactUtils.getPhotoUri(this, contactId);
		BufferedInputStream buf = null;

		// With no photo URI, or a stream that does not decode to a bitmap, the bundled no-image
		// picture is used.
		if (thumbnailUri == null) {
			originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
		} else {
			try {
				buf = new BufferedInputStream(getContentResolver().openInputStream(thumbnailUri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			originalBitmap = BitmapFactory.decodeStream(buf);
			try {
				if (buf != null)
					buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (originalBitmap == null) {
				originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
			}
		}

		if (originalBitmap.getWidth() < screenWidth) {
			// Keeps the aspect ratio at screen width. Example: a 200x300 photo on a 1080 px wide
			// screen gives 300 * 5.4 = 1620.
			scaledImageHeight = originalBitmap.getHeight() * (screenWidth / originalBitmap.getWidth());
		} else {
			scaledImageHeight = originalBitmap.getHeight() * (screenWidth / originalBitmap.getWidth());
		}

		originalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) screenWidth, (int) scaledImageHeight, false);

		// Trims half of the height above 160 dp from both the top and the bottom. Example: 1620 px
		// at 480 dpi, where 160 dp is 480 px, gives (1620 - 480) / 2 = 570, leaving a 480 px band.
		// A shorter photo gets offset 0 and is shown whole.
		imageScrollOffset = (int) ((scaledImageHeight - dpToPx(160, this)) / 2);
		if (imageScrollOffset <= 0)
			imageScrollOffset = 0;
		croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, imageScrollOffset, originalBitmap.getWidth(), originalBitmap.getHeight() - imageScrollOffset*2);
		contactImage.setImageBitmap(croppedBitmap);
		TextView name = (TextView) findViewById(R.id.display_name);
		phoneNumberListView = (ListView) findViewById(R.id.phoneno);
		name.setText(contactName);

		PhoneNumberAdapter phoneAdapter = new PhoneNumberAdapter(this, this, phoneDetails);
		phoneNumberListView.setAdapter(phoneAdapter);

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		AppState.userLeaving();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.activityResumed();
	}

	/**
	 * Looks up the favourite flag by the contact id as text. Any exception is logged and treated
	 * as not favourite, so the empty star is shown.
	 */
	final void updateFavouriteIcon() {
		boolean isFavourite = false;
		
		try {
			isFavourite = ContactUtils.isFavourite(this, "" + contactId);
		} catch (Exception e) {
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
		}

		if (isFavourite) {
			favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Back first hides a visible options panel and makes the number list clickable again. Only
		// otherwise does it leave the screen.
		if (showOptionsLayout.getVisibility() == View.VISIBLE) {
			showOptionsLayout.setVisibility(View.GONE);
			phoneNumberListView.setClickable(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// Keeps only the digits, so "+44 20-7946" becomes "44207946".
		phoneNumber = phoneNumber.replaceAll("\\D", "");
		switch (view.getId()) {
			// Each button sends the number under its own extra key, logs it and finishes. Any
			// other id is ignored.
			case R.id.call_button:
				sendDialerIntent("startcall", phoneNumber);
				finish();
				Log.d("Call", phoneNumber);
				break;
			case R.id.sms_button:
				sendDialerIntent("startsms", phoneNumber);
				finish();
				Log.d("Call", phoneNumber);
				break;
			case R.id.ims_button:
				sendDialerIntent("startims", phoneNumber);
				finish();
				Log.d("Call", phoneNumber);
				break;
			default:
				break;
		}
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered there for this action in
	 * the same process get it.
	 */
	private void sendDialerIntent(String keyWord, String number) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(keyWord, number);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Returning true makes the down event count as handled in onTouchEvent.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, final float distanceY) {

		// Records that a drag happened, so lifting the finger restores the first crop.
		imageScrolled = true;
		int k = (int) dpToPx(5,this);
		// Only a downward drag (negative distanceY) changes the crop. Each event lowers the offset
		// by 5 dp, for example 15 px at 480 dpi. Once less than one step remains, nothing changes.
		if (distanceY < 0) {
			if (imageScrollOffset >= k){
				imageScrollOffset = imageScrollOffset - k;
			}
			else
				return true;

			
			// Each step cuts a new band. This local hides the field, so the first crop stays
			// available for the restore.
			Bitmap croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, imageScrollOffset, originalBitmap.getWidth(), originalBitmap.getHeight() - imageScrollOffset*2);
			contactImage.setImageBitmap(croppedBitmap);
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("Debug","on Up");
			if(imageScrolled) {
				imageScrolled = false;
				// The offset returns to its centred value, and the first crop is shown again.
				imageScrollOffset = (int) ((scaledImageHeight - dpToPx(160,this))/2);
				contactImage.setImageBitmap(croppedBitmap);
			}
		}
		// Every event, including the up event, is still passed to the gesture detector.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Converts dp to pixels as dp * densityDpi / 160, never below 1. Example: 160 dp at 320 dpi
	 * gives 320 px.
	 */
	private static float dpToPx(float dp, Context context) {
		float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
		if (px < 1) {
			px = 1;
		}
		return px;
	}
}
