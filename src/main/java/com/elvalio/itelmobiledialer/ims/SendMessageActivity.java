/*
 * An Android chat screen for one contact or a group: it reads the start intent's extras, builds
 * the header, message list, input bar and attachment panels, and loads messages through a cursor
 * loader into MessageAdapter. Outgoing messages, files and group changes go out as local
 * broadcasts on the dialerguiintent action, and incoming updates arrive through MessageReceiver on
 * the messageintent action. Attachment pickers start with request codes, and onActivityResult
 * turns their results into sendFile calls. Several static fields (phoneNumber, groupId, isGroup,
 * sending, composeText) are shared with the listener and runnable classes and with other instances
 * of this screen, so their values can outlive one instance.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FileChooserUtils;
import com.elvalio.itelmobiledialer.asyncloading.DisplayUtils;
import com.elvalio.itelmobiledialer.asyncloading.StorageUtils;
import com.elvalio.itelmobiledialer.asyncloading.ThumbnailConfig;
import com.elvalio.itelmobiledialer.asyncloading.ThumbnailLoader;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppState;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.itelmobiledialer.util.UriResolver;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

/**
 * Besides being the screen itself, it receives callbacks from its loader, from the attachment
 * popup's dismissal, and from the attachment, recorder and emoticon panels hosted in
 * emo_pad_container.
 */
public class SendMessageActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks, PopupWindow.OnDismissListener,
		AttachmentListener, RecorderListener, EmoticonSelectListener {

	/**
	 * Static flag: sendMessage sets it before broadcasting, and the next non-null load in
	 * onLoadFinished scrolls to the end and clears it.
	 */
	public static boolean sending = false;
	/**
	 * When it is true as the attachment popup closes, onDismiss clears it and opens the system
	 * contact picker.
	 */
	public static boolean pendingContactPick = false;

	/**
	 * Width in dp kept free beside a message bubble; onCreate subtracts its pixel size from the
	 * screen width to get maxBubbleWidth.
	 */
	private static float thumbnailDp = 150;

	/**
	 * Static, so every instance of this screen shares it. It holds the temp photo file made in
	 * startAttachment, or the video path resolved in onActivityResult, and it is deleted when a
	 * capture is cancelled.
	 */
	private static String capturedFilePath = null;
	/**
	 * onLoadFinished compares it with currentCount to tell whether a load brought new rows, and
	 * sets it to the cursor's row count after a scroll.
	 */
	private int previousCount = 0;
	int currentCount = 0;
	/**
	 * True from onResume until onPause.
	 */
	public static boolean resumed = false;

	HashSet pendingIds;
	/**
	 * onLoadFinished copies currentPosition into previousPosition after every non-null load, so a
	 * difference means the position moved since the last load.
	 */
	int currentPosition = 1;
	private int previousPosition = 1;
	/**
	 * Set in onLoadFinished when fewer than a page of rows exist or a load changed nothing.
	 */
	boolean atEnd = false;

	EditText messageInput = null;
	ListView messageList = null;
	private LinearLayout optionsBar = null;
	private ImageView attachPreview = null;
	private ImageButton fileTransferButton;
	ImageView menuButton, stateIcon;
	TextView nameText;
	private TextView numberText;

	Map pendingMessages = new HashMap();
	private Handler handler;
	/**
	 * Maps each formatted number to its contact name, or to the number itself when no contact is
	 * found; filled in onCreate and refreshParticipants.
	 */
	HashMap nameCache;
	CallLogStore contactManager;
	DialogHelper dialogHelper;

	private LinearLayout contactInfoBar = null;
	ImageButton sendButton;
	private ImageButton emoticonButton;
	ImageButton soundButton;

	private boolean optionsVisible;
	private volatile boolean active = true;

	public MessageOptionsPopup attachmentPopup;

	String groupName;
	/**
	 * Static and shared with other chat screens; onResume re-reads it from this screen's intent,
	 * and onDestroy clears it only while it still matches this screen.
	 */
	public static String phoneNumber = "";
	/**
	 * Formatted member numbers for a group started from selectednumbers; it stays null for a
	 * direct chat, and refreshParticipants requires it to be non-null.
	 */
	String[] selectedNumbers = null;
	/**
	 * Both start true and are replaced from the store's admin and membership flags only when
	 * groupId is known. canAddMembers false hides the remove-people option; canEditGroup false
	 * hides the menu and the sending layout.
	 */
	private boolean canAddMembers = true, canEditGroup = true;
	/**
	 * Static; null until the group exists on the server side, and sendMessage uses it to pick
	 * group or direct sending.
	 */
	public static String groupId;
	int messageLimit;
	private final int maxMessageLength = 100;
	public static Long lastTime;
	private String initialText = "";

	/**
	 * Static; onCreate sets it from the intent, and when neither number nor selectednumbers is
	 * present it keeps its previous value.
	 */
	public static boolean isGroup = false;
	/**
	 * Passed on as the compose extra when a picked contact opens a new chat screen.
	 */
	public static String composeText = "";
	public static String pendingText = "";

	/**
	 * onLoadFinished caps currentPage at this many rows.
	 */
	private final int pageSize = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ims_message);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		handler = new Handler();

		contactManager = CallLogStore
				.getInstance(SendMessageActivity.this);
		groupId = getIntent().getStringExtra("groupid");
		groupName = getIntent().getStringExtra("groupname");
		if (groupName == null || groupName.length() == 0) {
			groupName = "Group";
		}
		phoneNumber = getIntent().getStringExtra("number");
		phoneNumber = contactManager.formatNumber(phoneNumber);

		boolean newlyCreated = getIntent().getBooleanExtra("create_group",
				false);

		// Converts dp to pixels for the popup offsets and margin; at density 2.0 this gives X =
		// -80, Y = -380 and margin 10.
		popupOffsetX = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				40, getResources().getDisplayMetrics());
		popupOffsetY = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				190, getResources().getDisplayMetrics());
		popupMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
				.getDisplayMetrics());
		attachmentPopup = new MessageOptionsPopup(SendMessageActivity.this);
		attachmentPopup.setOnDismissListener(this);

		nameCache = new HashMap();

		// Re-read raw so the null test below can tell a group start from a direct chat; only the
		// non-null branch formats it again.
		phoneNumber = getIntent().getStringExtra("number");
		if (phoneNumber == null) {
			String[] number = getIntent().getStringArrayExtra(
					"selectednumbers");
			if (number != null) {
				isGroup = true;
				selectedNumbers = new String[number.length];
				Log.d("MobileDialer", "Group members ");
				for (int i = 0; i < number.length; i++) {
					selectedNumbers[i] = contactManager.formatNumber(number[i]);
					Log.d("MobileDialer", "" + selectedNumbers[i]);
				}
			}
		} else {
			isGroup = false;
			phoneNumber = contactManager.formatNumber(phoneNumber);

		}

		Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Before API 13 the deprecated Display getters are the only way; newer versions fill a
		// Point through getSize.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenWidth = display.getWidth(); // deprecated
		} else {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
		}
		Display display2 = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenHeight = display2.getHeight(); // deprecated
		} else {
			Point size = new Point();
			display2.getSize(size);
			screenHeight = size.y;
		}

		// Example: a 1080 px wide screen at density 3.0 gives 1080 - 450 = 630 px.
		maxBubbleWidth = screenWidth - DisplayUtils.dpToPx(thumbnailDp, this);

		optionsBar = (LinearLayout) findViewById(R.id.show_options_layout);
		optionsBar.setVisibility(View.GONE);

		findViewById(R.id.emo_pad_container).setVisibility(View.GONE);

		messageInput = (EditText) findViewById(R.id.message_out);
		messageInput
				.setOnEditorActionListener(new MessageEditorActionListener(
						this));
		// The text watcher is added only for direct chats with file transfer enabled, the same
		// case in which the send button starts hidden at the end of onCreate.
		if (SIPProvider.getConfig().FILE_TRANSFER && (!isGroup)) {
			messageInput.addTextChangedListener(new MessageTextWatcher(this));
		}
		messageList = (ListView) findViewById(R.id.message_list);
		messageList.requestFocus();
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		// Loader id 0 with this activity as callbacks; onCreateLoader builds a MessageCursorLoader
		// and the cursor arrives in onLoadFinished.
		getLoaderManager().initLoader(0, null, this);

		sendButton = (ImageButton) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new SendClickListener(this));

		emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);

		fileTransferButton = (ImageButton) findViewById(R.id.button_filetransfer);
		fileTransferButton.setOnClickListener(new FileTransferClickListener(
				this));
		emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
		emoticonButton.setOnClickListener(new EmoticonClickListener(this));
		soundButton = (ImageButton) findViewById(R.id.button_sound);
		soundButton.setOnClickListener(new SoundClickListener(this));

		stateIcon = (ImageView) findViewById(R.id.state);
		nameText = (TextView) findViewById(R.id.name);
		numberText = (TextView) findViewById(R.id.number);

		if (isGroup) {
			stateIcon.setVisibility(View.GONE);
		}
		// This icon is provisional: the presence status read below replaces it for values 1 to 4,
		// and any other status leaves it in place.
		if (contactManager
				.getOnlineState(phoneNumber) == 1) {
			stateIcon
					.setImageResource(android.R.drawable.presence_online);
		} else {
			stateIcon
					.setImageResource(android.R.drawable.presence_offline);
		}

		// For an unknown contact the number is shown as the name and the second line shows the
		// unknown label.
		if (!isGroup) {
			String contact = ContactUtils
					.getContactName(SendMessageActivity.this, phoneNumber);
			if (contact == null || contact.equals("")) {
				nameText.setText(phoneNumber);
				numberText.setText(R.string.unknown);
				nameCache.put(phoneNumber, phoneNumber);
			} else {
				nameText.setText(contact);
				numberText.setText(phoneNumber);
				nameCache.put(phoneNumber, contact);
			}
		} else {
			refreshParticipants();
			// With no groupId yet the group does not exist, so input stays disabled with a wait
			// hint.
			if (groupId == null) {
				nameText.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");
			} else {
				// The stored name replaces the one passed in the intent.
				groupName = CallLogStore
						.getInstance(SendMessageActivity.this)
						.getGroupName(groupId);
				nameText.setText(groupName);
			}
		}

		int contactStatus = contactManager
				.getPresenceStatus(phoneNumber);
		if (contactStatus == 1) {
			stateIcon
					.setImageResource(android.R.drawable.presence_online); // Available/Online
		} else if (contactStatus == 4) {
			stateIcon
					.setImageResource(android.R.drawable.presence_offline);
		} else if (contactStatus == 2) {
			stateIcon
					.setImageResource(android.R.drawable.presence_busy); // Busy
		} else if (contactStatus == 3) {
			stateIcon.setImageResource(android.R.drawable.presence_away); // Away
		}

		contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
		contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));

		menuButton = (ImageView) findViewById(R.id.imageViewMenu);
		menuButton.setOnClickListener(new MenuClickListener(this));

		optionsLayout = findViewById(R.id.include_options_layout);

		TextView textViewAddPeople, textViewLeaveChat, textViewRemovePeople, textViewChangeGroup;

		textViewAddPeople = (TextView) findViewById(R.id.textViewAddPeople);
		textViewLeaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
		textViewRemovePeople = (TextView) findViewById(R.id.textViewRemovePeople);
		textViewChangeGroup = (TextView) findViewById(R.id.textViewChangeGroupName);

		// A direct chat keeps only "add people", which in onActivityResult turns the chat into a
		// new group.
		if (!isGroup) {
			textViewLeaveChat.setVisibility(View.GONE);
			textViewRemovePeople.setVisibility(View.GONE);
			textViewChangeGroup.setVisibility(View.GONE);
		}

		// Without a groupId both flags keep their true defaults.
		if (groupId != null) {
			canAddMembers = (CallLogStore
					.getInstance(SendMessageActivity.this)
					.getAdminFlag(groupId) == 1);
			canEditGroup = (CallLogStore
					.getInstance(SendMessageActivity.this)
					.getMembershipFlag(groupId) == 1);
		}

		if (!canEditGroup) {
			menuButton.setVisibility(View.GONE);
			findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
		}
		if (!canAddMembers) {

			textViewRemovePeople.setVisibility(View.GONE);
		}
		optionsLayout = findViewById(R.id.include_options_layout);
		textViewAddPeople.setOnClickListener(new AddPeopleClickListener(this));
		textViewRemovePeople
				.setOnClickListener(new RemovePeopleClickListener(this));
		textViewLeaveChat.setOnClickListener(new LeaveChatClickListener(this));
		textViewChangeGroup
				.setOnClickListener(new ChangeGroupNameClickListener(this));

		// Placeholders are decoded once here and reused for every row.
		imagePlaceholder = BitmapFactory.decodeResource(getResources(),
				R.drawable.placeholder_medium);
		videoPlaceholder = BitmapFactory.decodeResource(getResources(),
				R.drawable.video_placeholder);
		filePlaceholder = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_file_icon_big);
		audioPlaceholder = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_audio_file_icon);

		Display display3 = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Thumbnails are a quarter of the screen width, e.g. 1080 px gives 270 px.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			thumbSize = display3.getWidth() / 4; // deprecated
		} else {
			Point size = new Point();
			display3.getSize(size);
			thumbSize = size.x / 4;
		}

		messageList.setOnScrollListener(new ScrollListener(this));

		ThumbnailConfig config = new ThumbnailConfig(this, "thumbs");
		final float cacheSizeFraction = 0.1f;
		// Memory cache size in KB as 10% of the max heap; a 256 MB heap gives 268435456 * 0.1 /
		// 1024 ≈ 26214.
		config.memoryCacheSize = Math.round(cacheSizeFraction
				* Runtime.getRuntime().maxMemory() / 1024.0f);

		// The loader is paused and resumed with the lifecycle and closed in onDestroy.
		thumbLoader = new ThumbnailLoader(this, thumbSize);
		thumbLoader.setPlaceholder(imagePlaceholder);
		thumbLoader.addCache(getFragmentManager(), config);
		thumbLoader.start();

		// Prefills the input, e.g. with text kept from a previous chat screen when a contact was
		// picked.
		if (getIntent().hasExtra("compose")) {
			initialText = getIntent().getStringExtra("compose");
			messageInput.setText(initialText);
		}

		// Registered before the changestatus broadcast below, so this screen's own receiver gets
		// it too, along with any other screen listening on that action.
		LocalBroadcastManager
				.getInstance(this).registerReceiver(
						messageReceiver,
						new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
		Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
		i.putExtra("changestatus", true);
		LocalBroadcastManager
				.getInstance(this).sendBroadcast(i);
		// Both calls post to the handler, so the header updates run on the main thread after
		// onCreate returns.
		updateGroupName(ITelMobileDialerGUI.statusMessage);
		setActiveIcon(SIPProvider.registered);

		messageLimit = DurationFormatter.getMessageLimit(this);
		if (newlyCreated) {
			// A newly requested group is created 100 ms later through CreateGroupRunnable.
			handler.postDelayed(new CreateGroupRunnable(this), 100);
		}
		pendingIds = new HashSet();
		// With file transfer in a direct chat the send button starts hidden; otherwise the
		// file-transfer and sound buttons are removed.
		if (SIPProvider.getConfig().FILE_TRANSFER && !isGroup) {
			sendButton.setVisibility(View.GONE);
		} else {
			fileTransferButton.setVisibility(View.GONE);
			soundButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onLoadFinished(
			Loader loader,
			Object data) {

		Cursor cursor = (Cursor) data;
		// A null cursor is ignored, so the adapter keeps its current data and the position and
		// sending state stay unchanged.
		if (cursor != null) {
			messageAdapter.swapCursor(cursor);

			// currentPage is the smaller of currentCount and pageSize; e.g. 30 rows give 30 and
			// atEnd, 120 rows give 50 and not atEnd.
			if (currentCount < pageSize) {
				currentPage = currentCount;
				atEnd = true;
			} else {
				currentPage = pageSize;
				atEnd = false;
			}
			Log.d("Position", currentPage + "");

			// Scrolling is adjusted only when a load was requested: sending jumps to the end; a
			// moved position with new rows keeps the position; a moved position with no new rows
			// marks the end and scrolls to the last row; no change only marks the end.
			if (loadRequested) {
				if (sending) {
					messageList.post(new ScrollToEndRunnable(this));
					previousCount = cursor.getCount();
				} else if (currentPosition != previousPosition
						&& currentCount != previousCount) {
					messageList.post(new ScrollToPositionRunnable(this));
					previousCount = cursor.getCount();
				} else if (currentPosition != previousPosition
						&& currentCount == previousCount) {
					atEnd = true;
					messageList.post(new ScrollToLastRunnable(this));
				} else if (currentPosition == previousPosition
						&& currentCount == previousCount) {
					atEnd = true;
				}

			}
			// Cleared after every non-null load, whether or not loadRequested was set.
			sending = false;
			previousPosition = currentPosition;

		}
	}

	/**
	 * Fills nameCache for each member and shows the member count; zero members hides the input.
	 * Separators go after all but the last name, so three members get ", " twice.
	 */
	final void refreshParticipants() {
		String allNumbers = "";
		for (int i = 0; i < selectedNumbers.length; i++) {
			String contact = ContactUtils
					.getContactName(SendMessageActivity.this,
							selectedNumbers[i]);
			String comma = (i < (selectedNumbers.length - 1)) ? ", " : "";

			if (contact == null || contact.equals("")) {
				allNumbers = allNumbers + selectedNumbers[i] + comma;
				nameCache.put(selectedNumbers[i], selectedNumbers[i]);
			} else {
				allNumbers = allNumbers + contact + comma;
				nameCache.put(selectedNumbers[i], contact);
			}
		}
		numberText.setText(selectedNumbers.length + " participants");

		if (selectedNumbers.length <= 0) {
			messageInput.setVisibility(View.GONE);
		} else {
			messageInput.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// Set before super.onResume so code running during resume already sees it.
		resumed = true;
		super.onResume();

		optionsBar.setVisibility(View.GONE);
		// Another chat screen may have set the shared number since onCreate.
		phoneNumber = contactManager.formatNumber(getIntent().getStringExtra("number"));
		// Pairs with AppState.activityLeft in onUserLeaveHint.
		AppState.activityResumed();
		thumbLoader.setPaused(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// Pausing and flushing the thumbnail loader here lets onResume restart it with
		// setPaused(false).
		thumbLoader.setEarlyExit(false);
		thumbLoader.setPaused(true);
		thumbLoader.flush();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		AppState.activityLeft();
	}

	/**
	 * phoneNumber is static, so it is cleared here while it still holds this screen's number.
	 * groupId, isGroup and the other statics keep their values.
	 */
	@Override
	protected void onDestroy() {
		LocalBroadcastManager
				.getInstance(this).unregisterReceiver(messageReceiver);

		if (phoneNumber != null && phoneNumber.equals(contactManager.formatNumber(getIntent().getStringExtra("number")))) {
			phoneNumber = "";
		}
		super.onDestroy();
		thumbLoader.close();

	}

	@Override
	public void onBackPressed() {
		// Back closes the emoticon/attachment panel first, then the options bar, and only then
		// leaves the screen.
		if (findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE) {
			findViewById(R.id.emo_pad_container)
					.setVisibility(View.GONE);
		} else if (optionsBar.getVisibility() == View.VISIBLE) {
			optionsBar.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Each request code routes one result branch in onActivityResult.
	 */
	private static final int IMAGE_CAPTURE_REQUEST_CODE = 101;
	private static final int VIDEO_CAPTURE_REQUEST_CODE = 103;
	private static final int FILE_SELECTION_REQUEST_CODE = 102;
	private static final int IMAGE_SELECTION_REQUEST_CODE = 104;
	private static final int CONTACT_PICK_REQUEST_CODE = 100;
	private static final int ADD_PEOPLE_REQUEST_CODE = 1001;
	private static final int REMOVE_PEOPLE_REQUEST_CODE = 1002;

	/**
	 * Posted so callers on any thread can update the header safely on the main thread.
	 */
	public void updateGroupName(final String name) {
		handler.post(new UpdateGroupNameRunnable(this, name));
	}

	public void setActiveIcon(final boolean active) {
		final int drawable = active ? R.drawable.active : R.drawable.inactive;
		handler.post(new SetActiveIconRunnable(this, drawable));
	}

	/**
	 * Created with the instance, registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver messageReceiver = new MessageReceiver(this);

	final void toggleOptions() {
		if (optionsLayout.getVisibility() == View.GONE) {
			optionsLayout.setVisibility(View.VISIBLE);

		} else {
			optionsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The options layout toggles each time the system prepares the options menu.
		toggleOptions();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == ADD_PEOPLE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> numbers = data
						.getStringArrayListExtra("selectednumbers");
				String group = data.getStringExtra("groupname");
				// In a group the picked numbers go out joined with ";". In a direct chat this
				// screen closes and a new one starts a group of the picked numbers plus the
				// current one, e.g. [A, B] chosen while chatting with C gives [A, B, C].
				if (isGroup) {
					broadcastToService("addgroupmember",
							groupId,
							DurationFormatter.join(
									";",
									numbers.toArray(new String[numbers.size()])));
				} else {
					finish();
					numbers.add(phoneNumber);
					Log.d("MobileDialer", "Selected numbers " + numbers);
					Intent intent = new Intent(SendMessageActivity.this,
							SendMessageActivity.class);
					intent.putExtra("selectednumbers", numbers
							.toArray(new String[numbers.size()]));
					intent.putExtra("groupname", group);
					intent.putExtra("create_group", true);
					startActivity(intent);
				}

			}
		} else if (requestCode == REMOVE_PEOPLE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> numbers = data
						.getStringArrayListExtra("selectednumbers");
				broadcastToService("removegroupmember",
						groupId,
						DurationFormatter.join(
								";",
								numbers.toArray(new String[numbers.size()])));
			}
		} else if (requestCode == CONTACT_PICK_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {

				Uri uri = data.getData();
				String number = UriResolver.getInstance().getPhoneNumber(getApplicationContext(),
						uri);
				if (number != null) {
					Intent result = new Intent(SendMessageActivity.this,
							SendMessageActivity.class);
					result.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					// Non-digits are stripped, so "(555) 123-4567" becomes "5551234567".
					result.putExtra("number", number.replaceAll("\\D", ""));
					result.putExtra("compose", composeText);
					startActivity(result);
				} else {
					Toast.makeText(SendMessageActivity.this,
							R.string.no_number_found, Toast.LENGTH_LONG).show();
				}

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(SendMessageActivity.this,
						R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == IMAGE_CAPTURE_REQUEST_CODE) {

			if (resultCode == RESULT_OK) {
				if (capturedFilePath != null) {
					final String filePath = capturedFilePath;

					// The media scan makes the new photo visible to gallery apps before it is
					// sent.
					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					try {
						mediaScanIntent.setData(Uri.fromFile(new File(filePath)));
						this.sendBroadcast(mediaScanIntent);
					} catch (Exception e) {
						Log.e("MobileDialer",
								"Eexption in adding Image or video to gallery");
						e.printStackTrace();
					}

					Log.d("MobileDialer", "On activity result ok for image capture");

					Log.d("MobileDialer", "Current photo path : "
							+ capturedFilePath);

					sendFile(capturedFilePath);
				} else {
					Toast.makeText(SendMessageActivity.this,
							R.string.something_went_wrong, Toast.LENGTH_SHORT)
							.show();
				}

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						R.string.image_capture_cancelled, Toast.LENGTH_SHORT).show();
				// Removes the empty temp file that createTempFile made before the camera started.
				deleteLocalFile(capturedFilePath);
				Log.d("MobileDialer", "Image capture canceled");
			}

		} else if (requestCode == FILE_SELECTION_REQUEST_CODE) {

			if (resultCode == RESULT_OK) {
				String filePath = FileChooserUtils.getPath(this,
						data.getData());
				sendFile(filePath);
				Toast.makeText(SendMessageActivity.this, filePath,
						Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(SendMessageActivity.this,
						R.string.file_selection_cancelled, Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == VIDEO_CAPTURE_REQUEST_CODE) {

			if (resultCode == RESULT_OK) {
				Log.d("MobileDialer", "On activity result ok for Video capture");
				// The video's path is read from the returned content Uri's data column.
				capturedFilePath = getDataPath(SendMessageActivity.this,
						data.getData());

				Log.d("MobileDialer", "Current video path " + capturedFilePath);
				sendFile(capturedFilePath);

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						R.string.video_capture_cancelled, Toast.LENGTH_SHORT).show();
				deleteLocalFile(capturedFilePath);
				Log.d("MobileDialer", "Video capture canceled");
			}

		} else if (requestCode == IMAGE_SELECTION_REQUEST_CODE) {

			if (resultCode == RESULT_OK) {
				Uri selectedImageUri = data.getData();
				Log.d("MobileDialer", "Uri " + selectedImageUri);
				String selectedImagePath = FileChooserUtils.getPath(
						SendMessageActivity.this, selectedImageUri);
				Log.d("MobileDialer", "File path " + selectedImagePath);
				// Only a non-empty path that FileChooserUtils reports as local is sent; anything
				// else shows a toast.
				if (selectedImagePath != null
						&& selectedImagePath.length() != 0
						&& FileChooserUtils
								.isLocal(selectedImagePath)) {
					sendFile(selectedImagePath);
				} else {
					Toast.makeText(
							SendMessageActivity.this,
							R.string.selected_file_is_not_locally_stored,
							Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(SendMessageActivity.this,
						R.string.image_selection_cancelled, Toast.LENGTH_SHORT).show();
			}
		}

		// Checked for every request code: a result marked PickFromMultipleContactsForText opens a
		// chat with the picked number.
		if (data != null) {

			if (data.hasExtra("Return Action")
					&& data.getStringExtra("Return Action")
							.equals("PickFromMultipleContactsForText")) {

				String number = data.getStringExtra("NumberPicked");
				Intent result = new Intent(SendMessageActivity.this,
						SendMessageActivity.class);
				result.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				result.putExtra("number", number.replaceAll("\\D", ""));
				result.putExtra("compose", composeText);
				startActivity(result);
			}
		}

	}

	@Override
	public void onDismiss() {
		if (pendingContactPick) {
			pendingContactPick = false;
			Intent contactPickIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactPickIntent, CONTACT_PICK_REQUEST_CODE);

		}
	}

	@Override
	public final void startAttachment(int type) {
		if (type == 0) { // camera

			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// If no app can take a photo, nothing starts and no file is made.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

				File photoFile = null;
				try {
					SimpleDateFormat timeStampFormat = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");

					// A GMT timestamp such as JPEG_20240101_120000_ prefixes the temp file, and
					// createTempFile adds a unique part and the .jpg suffix.
					timeStampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					String timeStamp = timeStampFormat.format(new Date());
					String imageFileName = "JPEG_" + timeStamp + "_";

					File tempDir;
					if (StorageUtils.supportsPublicDirectories()) {
						tempDir = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES);
						if (!tempDir.exists()) {
							// mkdir creates only the last directory level.
							tempDir.mkdir();
						}

					} else {
						tempDir = new File(
								Environment.getExternalStorageDirectory(), "Pictures");
						if (!tempDir.exists()) {
							tempDir.mkdir();
						}
					}
					photoFile = File.createTempFile(imageFileName, ".jpg", tempDir);
					capturedFilePath = photoFile.getAbsolutePath();
				} catch (IOException ex) {

					Log.e("MobileDialer", String.valueOf(ex));
				}

				// When file creation failed, photoFile stays null and the camera is not launched.
				if (photoFile != null) {
					// With EXTRA_OUTPUT the camera writes to this file, so the result is read from
					// capturedFilePath rather than from the returned intent.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(photoFile));
					startActivityForResult(takePictureIntent,
							IMAGE_CAPTURE_REQUEST_CODE);
				}
			}

		} else if (type == 1) { // video

			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
				// The camera app picks the video's path, so a cancel has no file of its own to delete.
				capturedFilePath = null;

				startActivityForResult(takeVideoIntent,
						VIDEO_CAPTURE_REQUEST_CODE);
			}
		} else if (type == 4) {
			// nothing to start for audio

		} else if (type == 3) { // file

			Intent i = new Intent(this, FileChooserActivity.class);
			startActivityForResult(i, FILE_SELECTION_REQUEST_CODE);

		} else if (type == 2) { // image from gallery

			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// A failure to start the picker is only printed, so nothing happens on screen.
			try {
				startActivityForResult(i, IMAGE_SELECTION_REQUEST_CODE);

			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}
	}

	@Override
	public final void onAudioRecorded(String audioPath) {
		// A null path means nothing was recorded, so the panel stays open and nothing is sent.
		if (audioPath != null) {
			Log.d("MobileDialer", "Audio file path " + audioPath);
			emoPadContainer.setVisibility(View.GONE);
			sendFile(audioPath);
		}
	}

	@Override
	public final void insertEmoticon(int position) {
		Emoticon emoticon = (Emoticon) EmoticonList.emoticons.get(position);
		// Appends the emoticon text after all existing text, not at the cursor.
		messageInput.setTextKeepState(messageInput.getText() + emoticon.text);
	}

	private void sendFile(String path) {
		// Unregistered, the file is not queued and only a toast is shown; the destination is
		// always phoneNumber.
		if (SIPProvider.registered) {
			broadcastToService("outgoingfile",
					contactManager.formatNumber(phoneNumber),
					path);
		} else {
			Toast.makeText(SendMessageActivity.this,
					R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}

	private void broadcastToService(String action, String number, String text) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The extra is keyed by the action with a two-element array; group actions put groupId in
		// the number slot.
		i.putExtra(action, new String[] { number, text });
		LocalBroadcastManager.getInstance(
				SendMessageActivity.this).sendBroadcast(i);
	}

	void showSendingLayout() {
		// Shows again the menu and sending layout hidden in onCreate when canEditGroup was false.
		menuButton.setVisibility(View.VISIBLE);
		findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}

	// Shows the panel for the clicked button, or hides it when the same button is clicked again
	void togglePanel(View view) {
		// lastClickedId remembers which button opened the panel, so clicking another button while
		// it is open swaps the fragment instead of closing it.
		if (lastClickedId == view.getId()
				&& emoPadContainer.getVisibility() == View.VISIBLE) {
			emoPadContainer.setVisibility(View.GONE);
		} else {
			lastClickedId = view.getId();
			emoPadContainer.setVisibility(View.VISIBLE);
			if (view.getId() == R.id.button_emoticon) {
				getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new EmoPadFragment(),
						"emopadfragment").commit();
			} else if (view.getId() == R.id.button_filetransfer) {
				getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new MultimediaShareFragment(),
						"filetransferfragment").commit();
			} else if (view.getId() == R.id.button_sound) {
				getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new AudioRecorderFragment(),
						"soundrecorderfragment").commit();
			}
		}
	}

	void changeGroupName(String name) {
		// The title updates at once, without waiting for the broadcast to be handled.
		broadcastToService("changegroupname", groupId, name);
		groupName = name;
		nameText.setText(name);
	}

	void sendToDialerGui(String key, String value) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra(key, value);
		LocalBroadcastManager.getInstance(SendMessageActivity.this).sendBroadcast(i);
	}

	void showParticipantsDialog(String[] members) {
		// Removing any earlier "dialog" fragment keeps one members dialog at a time, and the back
		// stack entry lets Back close it.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
		if (previous != null) {
			transaction.remove(previous);
		}
		transaction.addToBackStack(null);
		GroupMembersFragment.newInstance(members, groupName, groupId).show(
				transaction, "dialog");
	}

	void createGroup(String[] members, String name) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The creategroup extra carries the ";"-joined members and the name.
		i.putExtra("creategroup", new String[] {
				DurationFormatter.join(";", members), name });
		LocalBroadcastManager.getInstance(SendMessageActivity.this).sendBroadcast(i);
	}

	void sendMessage() {
		String text = messageInput.getText().toString();
		// Unregistered, the typed text stays in the input and a toast is shown.
		if (SIPProvider.registered) {
			if (!messageInput.getText().toString().equals("")) {
				sending = true;
				// Without a groupId the text goes to the formatted phoneNumber; otherwise it goes
				// to the group.
				if (groupId == null) {
					broadcastToService("outgoingmessage",
							contactManager.formatNumber(phoneNumber), text);
				} else {
					broadcastToService("outgoinggroupmessage", groupId, text);
				}
				messageInput.setText("");
			}
		} else {
			Toast.makeText(SendMessageActivity.this,
					R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final Loader onCreateLoader(
			int id, Bundle args) {
		// The id and args are ignored; every loader id gets a MessageCursorLoader.
		return new MessageCursorLoader(this, this);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Drops the adapter's reference to the cursor the loader is releasing.
		messageAdapter.swapCursor(null);
	}

	/**
	 * Returns the view's bounds in screen coordinates, or null for a null view or an NPE from
	 * getLocationOnScreen; e.g. a 100 x 50 view at (10, 200) gives (10, 200, 110, 250).
	 */
	public static Rect getScreenRect(View view) {
		Rect rect = null;
		int loc[] = new int[2];

		if (view != null) {
			try {
				view.getLocationOnScreen(loc);
			} catch (NullPointerException npe) {
				return rect;
			}
			rect = new Rect();
			rect.left = loc[0];
			rect.top = loc[1];
			rect.right = rect.left + view.getWidth();
			rect.bottom = rect.top + view.getHeight();
		}
		return rect;
	}

	/**
	 * A null path is skipped, delete's result is ignored and exceptions are only printed.
	 */
	private static void deleteLocalFile(String filePath) {
		if (filePath != null) {

			try {
				File file = new File(filePath);
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reads the data column of the first row for the Uri; the cursor is closed in finally on every
	 * path.
	 */
	private static String getDataPath(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(uri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	View optionsLayout;
	private int screenWidth;

	/**
	 * Rows in the current page, set by onLoadFinished to at most pageSize.
	 */
	int currentPage = 0;

	/**
	 * onLoadFinished adjusts scrolling only while this is true.
	 */
	boolean loadRequested = false;

	/**
	 * Negative pixel offsets and margin for the attachment popup, set in onCreate.
	 */
	int popupOffsetX;
	int popupOffsetY;
	int popupMargin;

	MessageAdapter messageAdapter;
	CountDownTimer countdownTimer = null;
	FrameLayout emoPadContainer;
	/**
	 * Screen width minus thumbnailDp in pixels.
	 */
	int maxBubbleWidth;

	int screenHeight;

	/**
	 * Zero until a panel button is first clicked in togglePanel.
	 */
	int lastClickedId;

	Bitmap imagePlaceholder;
	Bitmap videoPlaceholder;
	Bitmap filePlaceholder;
	private Bitmap audioPlaceholder;

	/**
	 * A quarter of the screen width in pixels, passed to ThumbnailLoader.
	 */
	int thumbSize;
	ThumbnailLoader thumbLoader;

	Rect emoPadRect;
	Rect anchorRect;
	int spare;
}
