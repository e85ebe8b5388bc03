/*
 * Runs as a sticky Android background service that owns the SIP provider, the call log store and a
 * background Handler thread, and links the signalling code to the screens. onCreate starts the
 * handler thread, registers system and local receivers and content observers, takes CPU and Wi-Fi
 * locks, and starts registration once the network and operator code allow it; onDestroy releases
 * all of these. makeCall sends each call either to a SIP call (placeSipCall) or to a call-through
 * dial over the phone network (placeCallThrough). Screens are updated only through
 * LocalBroadcastManager intents on a few action strings, and chat messages are written to
 * CallLogStore. Other classes read much of the state through public static fields, so instance is
 * set in onCreate and cleared in onDestroy.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogObserver;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.data.MessageItem;
import com.elvalio.itelmobiledialer.data.RecentCall;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivityWithSMS;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.media.MediaManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.topup.TopUpClient;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.CallThroughUtils;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.itelmobiledialer.util.SipSettings;
import com.elvalio.itelmobiledialer.video.IncomingVideoCallAcitivity;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.itelmobiledialer.video.VideoCallSupport;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;
import java.util.List;

public class DialerService extends Service {
    private ContentResolver contentResolver;
    private PowerManager.WakeLock cpuWakeLock;
    private WifiManager.WifiLock wifiLock;
    CallLogStore database;
    public static volatile boolean autoRegister = true;
    /**
     * Set to true by placeCallThrough when a call is routed over the phone network instead of SIP.
     */
    public static boolean callThroughActive = false;
    public static String appVersion;
    /**
     * Starts as true and is set to false by placeCallThrough, alongside callThroughActive.
     */
    public static boolean directCall = true;
    public static Object lock = new Object();
    /**
     * Set in onCreate before CallLogStore.getInstance(instance) needs it, and cleared in
     * onDestroy; endCall stops the service through this reference.
     */
    static DialerService instance = null;
    public static Object registrationLock = new Object();
    static boolean skipFlag = false;
    public static boolean pendingCall = false;
    /**
     * Reset in onCreate and set by onStunProcessed, so the signup screen opens at most once per
     * service creation.
     */
    public static boolean signupShown = false;
    /**
     * Cleared in onDestroy; while it is false, registerIfNetworkAvailable checks the network
     * before it registers.
     */
    public static volatile boolean serviceActive = false;
    public static volatile boolean screenOff = false;
    public static volatile List pendingMessages = new ArrayList<>();
    /**
     * The LocalBinder that onBind hands to each binding client.
     */
    private final IBinder binder;
    /**
     * Built in onCreate on a background HandlerThread and null before that; every post and
     * sendMessage in this class runs its work on that thread.
     */
    ServiceHandler serviceHandler;
    SharedPreferences preferences;
    SIPProvider sipProvider;
    StunInfo stunInfo;
    private CallStateListener phoneListener;
    private RegisterTask registerTask;
    private ArrayList pendingList;
    private String operatorName;
    private String operatorWebsite;
    AlarmManager alarmManager;
    /**
     * Built in onCreate: it restarts this service with the "stop_registration_and_unpublish"
     * extra, and schedulePauseRegistration arms it as a delayed alarm.
     */
    PendingIntent pauseIntent ;
    BroadcastReceiver outgoingCallReceiver;
    private BroadcastReceiver connectivityReceiver;
    public static volatile SipSettings sipSettings;
    Runnable registrationTask;
    Runnable unpublishTask;
    Runnable resumeTask;
    Runnable stopTask;
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver dialerGuiReceiver;

    /**
     * Shared with the CallLogObserver built in onCreate; placeCallThrough fills it in before
     * dialing.
     */
    private RecentCall recentCall;
    long lastAttempt;
    long retryDelay;
    long lastCheck;
    private MediaManager mediaManager;
    private final ContentObserver contactsObserver;
    private BroadcastReceiver newOutgoingCallReceiver;
    private BroadcastReceiver shutdownReceiver;
    private CallLogObserver callLogObserver;
    /**
     * Becomes true only at the end of onStunProcessed.
     */
    boolean stunProcessed;
    private NotificationHelper notifier;
    MessageNotifier messageNotifier;

    /**
     * The Context is not attached yet inside a constructor, so only helper objects with a
     * back-reference to this are built here; system services, preferences and the handler are
     * fetched in onCreate. The retry delay starts at 2000 ms and both timestamps start at zero.
     */
    public DialerService() {
        serviceHandler = null;
        pendingList = null;
        binder = new LocalBinder(this);
        phoneListener = new CallStateListener(this);
        registerTask = new RegisterTask(this);
        alarmManager = null;
        pauseIntent = null;
        outgoingCallReceiver = new OutgoingCallReceiver(this);
        connectivityReceiver = new ConnectivityReceiver(this);
        registrationTask = new RegistrationRunnable(this);
        unpublishTask = new UnpublishRunnable(this);
        resumeTask = new ResumeRunnable(this);
        stopTask = new StopRunnable(this);
        screenReceiver = new ScreenStateReceiver(this);
        dialerGuiReceiver = new DialerGuiReceiver(this);
        recentCall = new RecentCall();
        lastAttempt = 0L;
        lastCheck = 0L;
        retryDelay = 2000L;
        contactsObserver = new ContactsObserver(this);
        newOutgoingCallReceiver = new NewOutgoingCallReceiver(this);
        shutdownReceiver = new ShutdownReceiver(this);
        messageNotifier = new MessageNotifier(this);
        stunProcessed = false;
    }

    // Unregisters and stops the service unless a call is in progress
    static void pauseRegistration(DialerService service) {
        // Does nothing when there is no provider or while SIPProvider.inCall is set, so an active
        // call is never cut by the delayed pause.
        if (service.sipProvider != null && !SIPProvider.inCall) {
            Log.d("DialerService", "Pausing registration...");
            service.sipProvider.stopRegistration();
            service.sipProvider.setState(CallState.READY);
            service.sipProvider.unpublish();
            service.sendRegistrationImage(false);
            // Status code 2 maps to the "unregistered" string in getStatusText, and the empty
            // balance blanks the displayed balance.
            service.sendDisplayStatus(service.getStatusText(2));
            service.sendBalanceUpdate("");
            try {
                // The registered and loggedIn flags are cleared only after this 500 ms pause.
                Thread.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SIPProvider.registered = false;
            SIPProvider.loggedIn = false;
            // The splash and message screens each get an "exit" extra, then the service stops
            // itself 250 ms later.
            Intent splashIntent = new Intent("splash_intent");
            splashIntent.putExtra("exit", "exit");
            LocalBroadcastManager.getInstance(service).sendBroadcast(splashIntent);
            Intent messageIntent = new Intent("com.elvalio.itelmobiledialer.messageintent");
            messageIntent.putExtra("exit", "exit");
            LocalBroadcastManager.getInstance(service).sendBroadcast(messageIntent);
            try {
                Thread.sleep(250L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            service.stopSelf();
        }
    }

    /**
     * Reads stunInfo, which is assigned in onStunProcessed, so it must run after the STUN step.
     * With IM off or no registration the user only sees a toast.
     */
    static void openSendMessage(DialerService service, String number) {
        if (!service.stunInfo.IM) {
            Toast.makeText(service, R.string.im_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        if (!SIPProvider.registered) {
            Toast.makeText(service, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
        } else {
            Intent i = new Intent(service, SendMessageActivity.class);
            i.putExtra("number", DialerUtils.formatNumber(number, service.getUsername()));
            // A service is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(i);
        }
    }

    static void startRefresh(DialerService service) {
        new RefreshThread(service).start();
    }

    /**
     * Blanks the shown balance first, then asks the server for a fresh value if a provider exists;
     * the new figure arrives later through sendBalanceUpdate.
     */
    static void clearBalance(DialerService service) {
        service.sendBalanceUpdate("");
        if (service.sipProvider != null) {
            service.sipProvider.requestBalance();
        }
    }

    /**
     * START_STICKY makes the system recreate the service after killing it, and such a restart may
     * pass a null intent, which the first check allows for. The handler posts rely on onCreate,
     * which the platform always runs before this method.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean screenOn;

        if ((intent != null) && (intent.getExtras() != null)) {
            // This extra comes from pauseIntent, so the alarm set by schedulePauseRegistration
            // ends up here.
            if (intent.hasExtra("stop_registration_and_unpublish")) {
                serviceHandler.post(new StopRegistrationRunnable(this));
            }
            if (intent.hasExtra("got_push")) {
                serviceHandler.post(new PushRunnable(this));

                GCMMessageReceiver.processPush(intent);
            }
        }

        // On API 20 and later the screen counts as on if any display is not STATE_OFF; older
        // releases only offer PowerManager.isScreenOn.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            screenOn = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                    break;
                }
            }
        } else {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            screenOn = pm.isScreenOn();
        }

        // Each start while the screen is off resets the pause alarm to three minutes from now,
        // because schedulePauseRegistration cancels the earlier one first.
        if (!screenOn) {
            Log.d("DialerService", "Screen is off. scheduling PauseRegistration");
            schedulePauseRegistration();
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        mediaManager = new MediaManager(this);
        signupShown = false;
        notifier = NotificationHelper.getInstance(this);
        notifier.setService(this);
        instance = this;
        new ServiceSetup(this).init();
        try {
            appVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        database = CallLogStore.getInstance(instance);
        // Background-priority thread whose looper backs serviceHandler; onDestroy quits that
        // looper.
        HandlerThread handlerThread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        serviceHandler = new ServiceHandler(handlerThread.getLooper());

        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        new StartupTask(this).execute();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, DialerService.class);

        i.putExtra("stop_registration_and_unpublish", "");
        // Request code 9478 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent of this
        // service with the same request code, so one pause alarm target exists.
        pauseIntent = PendingIntent.getService(this, 9478, i, PendingIntent.FLAG_CANCEL_CURRENT);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerGuiReceiver, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        registerReceiver(newOutgoingCallReceiver, new IntentFilter("android.intent.action.NEW_OUTGOING_CALL"));
        registerReceiver(outgoingCallReceiver, new IntentFilter("com.elvalio.itelmobiledialer.outgoingcall"));
        registerReceiver(shutdownReceiver, new IntentFilter("android.intent.action.ACTION_SHUTDOWN"));
        IntentFilter screenFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(screenReceiver, screenFilter);
        getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        // Runs after every receiver above is registered, so a network change during registration
        // is still seen.
        registerIfNetworkAvailable();
        contentResolver = getContentResolver();
        callLogObserver = new CallLogObserver(new Handler(), this, recentCall);
        contentResolver.registerContentObserver(Uri.parse("content://call_log/calls"), true, callLogObserver);

        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, connectivityFilter);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        try {
            // A partial wake lock keeps the CPU running with the screen off. It is held for the
            // whole life of the service and released only in onDestroy.
            cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobileDialer");
            cpuWakeLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "CpuLock: ", e);
        }
        // A failure to get either lock is only logged; onDestroy checks both locks for null before
        // releasing them.
        try {
            wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
            wifiLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "WifiLock: ", e);
        }
        new Thread(new StartupRunnable(this)).start();
        // When video is unsupported the flag is cleared and a long toast tells the user; the
        // service keeps running for audio calls.
        if (VideoCallSupport.isSupported()) {
            VideoCallSupport.enabled = true;
            VideoCallSupport.loadSettings(preferences);
        } else {
            VideoCallSupport.enabled = false;
            Toast.makeText(this, R.string.video_calling_is_not_supported, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Each receiver and observer registered in onCreate is unregistered here; unregistering a
     * receiver that was never registered throws IllegalArgumentException, so both lists must stay
     * in step.
     */
    @Override
    public void onDestroy() {
        RootActivity.serviceStopped = true;
        serviceActive = false;
        stopForeground(true);
        contentResolver.unregisterContentObserver(callLogObserver);
        instance = null;
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerGuiReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(newOutgoingCallReceiver);
        unregisterReceiver(shutdownReceiver);
        unregisterReceiver(outgoingCallReceiver);
        unregisterReceiver(screenReceiver);
        getApplicationContext().getContentResolver().unregisterContentObserver(contactsObserver);
        if ((wifiLock != null) && (wifiLock.isHeld())) {
            wifiLock.release();
        }
        if ((cpuWakeLock != null) && (cpuWakeLock.isHeld())) {
            cpuWakeLock.release();
        }
        clearCallData();
        // Quitting the looper ends the background thread; anything posted to serviceHandler after
        // this is not run.
        serviceHandler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Runs when the app's task is removed from recents; clearCallData runs here and again from
     * onDestroy once stopSelf takes effect.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        clearCallData();
        stopSelf();
    }

    /**
     * Messages come from serviceHandler, so anything sent through sendServiceMessage is handled by
     * ServiceHandler on the background thread; a null message is dropped.
     */
    public final Message obtainServiceMessage() {
        return serviceHandler.obtainMessage();
    }

    public final void sendServiceMessage(Message msg) {
        if (msg != null) {
            serviceHandler.sendMessage(msg);
        }
    }

    /**
     * Synchronized so that concurrent callers make their three-way choice one at a time. The
     * network is checked only while serviceActive is false. A stored op_code shorter than two
     * characters, such as "" or "7", makes the splash screen ask for one. Otherwise registerTask
     * runs on a new thread.
     */
    final synchronized void registerIfNetworkAvailable() {
        if ((!serviceActive) && (!DialerUtils.isNetworkAvailable(this))) {
            sendSplashBroadcast("newtork_unavialble", "");
        } else if (getOpCode().length() < 2) {
            requestOperatorCode();
        } else {
            new Thread(registerTask).start();
        }
    }

    /**
     * Cancelling first keeps only one pause alarm pending, and a new call pushes the deadline out
     * again.
     */
    public final void schedulePauseRegistration() {
        if (alarmManager != null) {
            alarmManager.cancel(pauseIntent);
            Log.d("AlarmManager", "Registration cancelled");
        }
        if (alarmManager != null) {
            // The alarm fires 180000 ms (three minutes) of elapsed time from now and wakes the
            // device. From KitKat on, set() may be batched late, so setExact is used there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 180000L, pauseIntent);
            } else {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 180000L, pauseIntent);
            }
            Log.d("DialerService", "PauseRegistration scheduled");
        }

    }

    /**
     * The SIP call starts on its own thread while the call screen opens at once; with no provider
     * only the thread starts. callType 0 opens the audio call frame and any other value opens the
     * video screen with the provider's codec.
     */
    final void placeSipCall(String number) {
        Log.i("MobileDialer", number);
        new SipCallThread(this, number).start();
        if (sipProvider != null) {
            if (sipProvider.callType == 0) {
                startCallFrame("outgoing", number.toString());
            } else {
                startVideoCall("outgoing", number.toString(), SIPProvider.getVideoCodec() + "");
            }
        }
    }

    // video call
    public final void startVideoCall(String flag, String number, String codecType) {
        // Only "incoming" selects the incoming video screen; any other flag opens the outgoing
        // one, and only that path clears "homekeyexit".
        if ("incoming".equals(flag)) {
            Intent i = new Intent(this, IncomingVideoCallAcitivity.class);
            i.putExtra("from_dialer", flag);
            i.putExtra("number", number);
            i.putExtra("codec_type", codecType);
            i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            Intent i = new Intent(this, OutgoingVideoCallerAcitivity.class);
            i.putExtra("from_dialer", flag);
            i.putExtra("number", number);
            i.putExtra("codec_type", codecType);
            i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            preferences.edit().putBoolean("homekeyexit", false).commit();
            startActivity(i);
        }
    }

    /**
     * Does nothing when the server has call-through turned off. recentCall is filled with type 3
     * so the call log observer sharing it can match the dialed call. The "outgoingcall" broadcast
     * reaches OutgoingCallReceiver, and the ACTION_CALL intent is fired 300 ms later from the
     * handler thread by CallThroughRunnable.
     */
    final void placeCallThrough(String callNumber) {
        if (stunInfo.CALLTHROUGH) {
            recentCall.number = callNumber;
            recentCall.time = System.currentTimeMillis();
            recentCall.type = 3;
            callThroughActive = true;
            directCall = false;
            Intent i = new Intent("android.intent.action.CALL");
            // The dialed tel: number is built by CallThroughUtils from the called number and the
            // stored preferences, not passed through as typed.
            Uri u = Uri.parse("tel:" + CallThroughUtils.buildNumber(callNumber, preferences));
            sendBroadcast(new Intent("com.elvalio.itelmobiledialer.outgoingcall"));
            i.setData(u);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            serviceHandler.postDelayed(new CallThroughRunnable(this, i), 300L);
        }
    }

    /**
     * Needs both sipProvider and stunInfo set: the top-up request goes to the switch host's
     * address on the port given by the STUN data.
     */
    public final void sendTopUp() {
        TopUpClient.requestTopUp(getUsername(), getPassword(),
                sipProvider.switchAddress.getAddress().getHostAddress(),
                stunInfo.mobileTopUpServerPort);
    }

    /**
     * The call log store is prepared for shutdown and closed before ClearDataThread starts.
     */
    final void clearCallData() {
        CallLogStore.getInstance(this).prepareShutdown();
        CallLogStore.getInstance(this).close();
        new ClearDataThread(this).start();
    }

    public final void startCallFrame(String flag, String number) {
        Intent i = new Intent(this, CallFrameGUIActivity.class);
        i.putExtra("from_dialer", flag);
        i.putExtra("number", number);
        i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Clears "homekeyexit" before the call screen opens, the same as the outgoing video path.
        preferences.edit().putBoolean("homekeyexit", false).commit();
        startActivity(i);
    }

    /**
     * An unknown group is first created locally and subscribed on the provider. Incoming messages
     * are stored with direction 1 and status 200.
     */
    public final void onIncomingMessage(String callID, com.elvalio.itelmobiledialer.newMessaging.Message m) {
        if ((m.getGroupId().length() != 0) && (!database.groupExists(m.getGroupId()))) {
            database.createGroup(m.getGroupId(), m.getGroupName(), m.getGroupMembers(), 0);
            sipProvider.subscribeGroup(m.getGroupId());
        }
        SendMessageActivity.sending = true;
        MessageItem message = new MessageItem();
        message.content = m.getMsgContent().toString();
        message.number = m.getFromUser().toString();
        message.status = 200;
        message.time = m.getTimeStamp();
        message.direction = 1;
        message.groupId = m.getGroupId();
        // Read is 1 when SendMessageActivity is resumed and either the message is direct (empty
        // groupId) from the number that activity shows, ignoring case, or its groupId equals the
        // activity's groupId; otherwise it is 0. showNotification tests the exact negation of this
        // condition.
        if ((SendMessageActivity.resumed) &&
                (((message.groupId.length() == 0) && (message.number.equalsIgnoreCase(SendMessageActivity.phoneNumber))) || (message.groupId.equalsIgnoreCase(SendMessageActivity.groupId)))
                ) {
            message.read = 1;
        } else {
            message.read = 0;
        }
        message.callId = callID;
        // An empty groupId means a direct message, which goes to the plain message table; any
        // other value goes to the group table.
        if (m.getGroupId().length() == 0) {
            database.insertMessage(message);
        } else {
            database.insertGroupMessage(message);
        }
        sendSplashBroadcast("show_tab_notification", "");
        // The notifier's fields are set before it is posted, so the background thread shows this
        // message's sender and text.
        MessageNotifier.setMessage(messageNotifier, message.number, message.content, message.groupId);
        serviceHandler.post(messageNotifier);
    }

    /**
     * Outgoing messages are stored as read with direction 0 and status -1, the same values
     * sendFailedFiles uses when it resends rows.
     */
    public final void saveOutgoingMessage(com.elvalio.itelmobiledialer.newMessaging.Message m, String messageText) {
        MessageItem message = new MessageItem();
        message.content = messageText;
        message.number = m.getUser();
        message.time = m.getTimeStamp();
        message.direction = 0;
        message.read = 1;
        message.status = -1;
        message.callId = m.getCallID();
        message.groupId = m.getGroupId();
        if (m.getGroupId().length() != 0) {
            database.insertGroupMessage(message);
        } else {
            database.insertMessage(message);
        }
    }

    public final void postOnService(String text) {
        serviceHandler.post(new ServiceTextRunnable(this, text));
    }

    public final void sendInfoUpdate(String message) {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_info", message);
    }

    public final void sendDisplayStatus(String status) {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_display_status", status);
    }

    /**
     * Uses the same dialpad action as sendDialpadBroadcast but carries a boolean extra instead of
     * a string.
     */
    public final void sendRegistrationImage(boolean registered) {
        Intent i = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        i.putExtra("com.elvalio.itelmobiledialer.message.update_registration_image", registered);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public final void sendEmptyNumberUpdate() {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_number", "");
    }

    public final void releaseMedia() {
        mediaManager.release();
    }

    public final void setMediaMode(boolean available) {
        mediaManager.setMode(available);
    }

    public final void sendBalanceUpdate(String message) {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_balance", message);
        Log.d("DialerService", "called update blance: " + message);
    }

    public final void sendNumberUpdate(String number) {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_number", number);
    }

    public final void setOperatorName(String name) {
        operatorName = name;
    }

    public final void setOperatorWebsite(String website) {
        operatorWebsite = website;
    }

    public final void sendOperatorWebsiteUpdate() {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_operator_website", "");
    }

    public final void sendResetText() {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.reset_text", "");
    }

    public final void requestOperatorCode() {
        sendSplashBroadcast("get_operator", "");
    }

    /**
     * Every dialpad update shares one action string and differs only in the extra key, so a
     * receiver tells them apart by which key is present.
     */
    private void sendDialpadBroadcast(String key, String message) {
        Intent i = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        i.putExtra(key, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    private void sendDialerBroadcast(String key, String message) {
        Intent i = new Intent("com.elvalio.dialer.broadcastfromdialer");
        i.putExtra(key, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Skips empty numbers and the user's own username.
     */
    public final void addRecentNumber(String number) {
        if ((number.length() > 0) && (!number.equals(getUsername()))) {
            database.addNumber(number);
        }
    }

    /**
     * The "status_changed" extra is sent only when the caller equals, case-sensitively, the number
     * shown in the open chat. The "changestatus" broadcast follows every time.
     */
    public final void updateStatus(String caller, int status, String newMessage) {
        database.updateMessageStatus(caller, status, newMessage);
        if (caller.equals(SendMessageActivity.phoneNumber)) {
            Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
            intent.putExtra("status_changed", status);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("changestatus", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendMessageIntent(String key, String message) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
        i.putExtra(key, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Promotes the TEMP_PIN stored by savePin to the password, so savePin must come first; without
     * a stored pin the password becomes an empty string.
     */
    public final void onSignupSuccess() {
        String pin = preferences.getString("TEMP_PIN", "");
        preferences.edit().putString("password", pin).commit();
        sendSignupBroadcast("requesttype", "success");
    }

    public final void onSignupFailed() {
        sendSignupBroadcast("requesttype", "failed");
    }

    public final void onSmsAck() {
        sendSignupBroadcast("requesttype", "sms_ack");
    }

    private void sendSignupBroadcast(String key, String message) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.signupintent");
        i.putExtra(key, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    private void sendSplashBroadcast(String key, String message) {
        Intent i = new Intent("splash_intent");
        i.putExtra(key, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public final void stopDialogue() {
        sendDialerBroadcast("stop_dialogue", "");
    }

    public final void endCall() {
        sendDialerBroadcast("call_finish", "Call End");
        // A service started by a push stops itself once the call ends. This goes through the
        // static instance, which is null after onDestroy.
        if (GCMMessageReceiver.startedByPush) {
            GCMMessageReceiver.startedByPush = false;
            instance.stopSelf();
        }
    }

    public final void sendDisplayDuration(String text) {
        sendDialerBroadcast("display_duration", text);
    }

    public final void sendDisplayStatusText(String status) {
        sendDialerBroadcast("display_status", status);
    }

    public final String getSwitchIp() {
        return preferences.getString("switch_ip", "0.0.0.0");
    }

    /**
     * Converts with the platform's default charset; an unset "ivr" gives an empty array.
     */
    public final byte[] getIvrBytes() {
        return preferences.getString("ivr", "").getBytes();
    }

    /**
     * parseInt throws NumberFormatException if the stored text is not a number; an unset value
     * gives port 0.
     */
    public final int getSwitchPort() {
        return Integer.parseInt(preferences.getString("switch_port", "0"));
    }

    public final String getUsername() {
        return preferences.getString("username", "");
    }

    public final String getPassword() {
        return preferences.getString("password", "");
    }

    public final String getPhone() {
        return preferences.getString("phone", "");
    }

    private String getAccess() {
        return preferences.getString("access", "");
    }

    public final String getOpCode() {
        return preferences.getString("op_code", "");
    }

    /**
     * Signup is needed when the username or password is empty and signup has not been shown yet.
     * An activity opens only when the server allows auto-provisioning and VoIP, and the SMS
     * variant opens when signup numbers are listed.
     */
    public final void onStunProcessed() {
        boolean show = false;
        String username = getUsername();
        String password = getPassword();
        stunInfo = SIPProvider.getStunInfo();
        show = ((username == null) || (username.length() == 0) || (password == null) || (password.length() == 0));
        show &= signupShown == false;
        if (show) {
            if ((stunInfo.AUTO_PROVISION) && (stunInfo.VOIP)) {
                Intent intent;
                if (stunInfo.signupNumbers.size() > 0) {
                    intent = new Intent(this, SignupActivityWithSMS.class);
                }
                else
                {
                    intent = new Intent(this, SignupActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            // Set even when no activity was launched, so this check runs only once per service
            // creation.
            signupShown = true;
        }

        // While credentials are missing, registration is stopped after the signup decision.
        if (show) {
            sipProvider.stopRegistration();
        }

        Intent i = new Intent("splash_intent");
        // Operator name and website come from setOperatorName and setOperatorWebsite and may still
        // be null here.
        i.putExtra("operator_name", operatorName);
        i.putExtra("operator_website", operatorWebsite);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        sendDialerBroadcast("broadcast_message_stun_processed", "");
        stunProcessed = true;
    }

    public final void showNotification(String number, String message, String group) {
        // Shows a notification unless the matching conversation is open and resumed; this is the
        // reverse of the read rule in onIncomingMessage.
        if ((!SendMessageActivity.resumed) || (((group.length() != 0) || (!number.equalsIgnoreCase(SendMessageActivity.phoneNumber))) && (!group.equalsIgnoreCase(SendMessageActivity.groupId)))) {
            notifier = NotificationHelper.getInstance(this);
            notifier.showMessageNotification(number, message);
        }
    }

    public final void postStatusUpdate(String text) {
        // Posts nothing while the provider's statusEnabled flag is off.
        if (SIPProvider.statusEnabled) {
            serviceHandler.post(new StatusUpdateRunnable(this, text));
        }
    }

    public final void sendRateDuration(String text) {
        sendDialpadBroadcast("rate_duration", text);
    }

    public final String getGcmRegistrationId() {
        return preferences.getString("gcm_registration_id", "");
    }

    /**
     * Reads the same "username" key as getUsername.
     */
    public final String getLoginName() {
        return preferences.getString("username", "");
    }

    /**
     * Writes only once: an access value already stored is never replaced.
     */
    public final void saveAccess(String access) {
        if (getAccess().length() == 0) {
            preferences.edit().putString("access", access).commit();
        }
    }

    public final void updateProfilePic(String pictureHash) {
        // The new hash is saved as soon as the download is queued, so a repeat of the same hash
        // posts nothing more. This path passes null where updateContactPic passes a number.
        if (!pictureHash.equals(preferences.getString("mypichash", ""))) {
            Log.i("MobileDialer", "in downloaing pro pic");
            serviceHandler.post(new ProfilePictureDownload(this, null));
            preferences.edit().putString("mypichash", pictureHash).commit();
        }
    }

    public final void updateContactPic(String number) {
        serviceHandler.post(new ProfilePictureDownload(this, number));
    }

    public final void updateGroupPic(String groupID, String picHash) {
        // Downloads only when the hash differs from the one stored for that group in the call log
        // store.
        if (!picHash.equals(database.getGroupPictureHash(groupID))) {
            Log.i("MobileDialer", "in downloaing pro pic");
            serviceHandler.post(new GroupPictureDownload(this, groupID, picHash));
        }
    }

    /**
     * The screens are told before the group row exists in the database. A group created by the
     * user gets a plain notice; otherwise the notice names the contact, or the raw number when no
     * contact name is found.
     */
    public final void onGroupCreated(String from, String callID, String groupID, String groupName, String affectedMembers, int noOfMembers) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("com.elvalio.itelmobiledialer.message.group_created", groupID);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        database.createGroup(groupID, groupName, affectedMembers, noOfMembers);
        if (from.equals(getUsername())) {
            database.insertGroupNotice(callID, groupID, "Group has been created");
        } else {
            String fromName = ContactUtils.getContactName(this, from);
            if (fromName == null) {
                fromName = from;
            }
            database.insertGroupNotice(callID, groupID, fromName + " has added you to the group");
        }
    }

    public final void updateGroupInfo(String groupID, String affectedMembers, String updateType, int affectedNumber, int noOfMembers) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("update_group_info", groupID);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        database.updateGroupInfo(groupID, affectedMembers, updateType, affectedNumber, noOfMembers);
    }

    public final void sendGroupMembersUpdate(String groupID) {
        sendMessageIntent("update_group_members", groupID);
    }

    public final void sendGroupLeft(String groupID) {
        sendMessageIntent("group_left", groupID);
    }

    public final void sendGroupJoined(String groupID) {
        sendMessageIntent("group_joined", groupID);
    }

    public final void sendGroupNameUpdate(String groupID) {
        sendMessageIntent("update_group_name", groupID);
    }

    public final void addAccount() {
        // Adds an Android account only when both username and password are stored, using the
        // package name as the account type.
        if ((!getUsername().equals("")) && (!getPassword().equals(""))) {
            Account account = new Account(getUsername(), getPackageName());
            AccountManager am = AccountManager.get(this);
            am.addAccountExplicitly(account, getPassword(), null);
        }
    }

    /**
     * The username is replaced only by a non-empty name, and the pin stays as TEMP_PIN until
     * onSignupSuccess promotes it.
     */
    public final void savePin(String name, String pin) {
        if ((name != null) && (name.length() != 0)) {
            preferences.edit().putString("username", name).commit();
        }
        preferences.edit().putString("TEMP_PIN", pin).commit();
        sendSignupBroadcast("requesttype", "pin_received");
    }

    public final void postStartCheck() {
        serviceHandler.post(new StartCheckRunnable(this));
    }

    public final void postStopCheck() {
        serviceHandler.post(new StopCheckRunnable(this));
    }

    public final void postSessionUpdate(String sid) {
        serviceHandler.post(new SessionUpdateRunnable(this, sid));
    }

    public final void sendVideoAccept(int state) {
        sendDialerBroadcast("video_accept", String.valueOf(state));
    }

    /**
     * Each row returned for that number is rebuilt as an outgoing direct message and sent through
     * the provider's message sender. An exception in one row is caught so the remaining rows are
     * still tried. With no provider the rows are read but nothing is sent.
     */
    public final void sendFailedFiles(String from) {
        Cursor cursor = database.getFailedMessages(from);
        if (cursor != null) {
            Log.d("DialerService", "Failed File Count for " + from + " is : " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {

                    try {
                        MessageItem chatMesage = new MessageItem();
                        chatMesage.time = cursor.getLong(cursor.getColumnIndex("date"));
                        chatMesage.number = from;
                        chatMesage.groupId = "";
                        chatMesage.read = 1;
                        chatMesage.content = cursor.getString(cursor.getColumnIndex("messagecontent"));
                        chatMesage.direction = 0;
                        chatMesage.callId = cursor.getString(cursor.getColumnIndex("callerid"));
                        chatMesage.status = -1;
                        if (sipProvider != null) {
                            sipProvider.messageSender.sendMessage(chatMesage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed only after the loop, whether or not it had rows.
            cursor.close();
        }

    }

    /**
     * Codes 1 to 22 map to string resources; any other code returns an empty string. For example,
     * pauseRegistration passes 2 to show "unregistered".
     */
    public final String getStatusText(int status) {
        String text = "";
        switch (status) {
            case 1:
                text = getString(R.string.registering);
                break;
            case 2:
                text = getString(R.string.unregistered);
                break;
            case 3:
                text = getString(R.string.registered);
                break;
            case 4:
                text = getString(R.string.connected);
                break;
            case 5:
                text = getString(R.string.invalid_code);
                break;
            case 6:
                text = getString(R.string.incoming_call);
                break;
            case 7:
                text = getString(R.string.invalid_login);
                break;
            case 8:
                text = getString(R.string.call_progressing);
                break;
            case 9:
                text = getString(R.string.group_has_been_created);
                break;
            case 10:
                text = getString(R.string.someone_has_added_you_to_this_group);
                break;
            case 11:
                text = getString(R.string.you_have_left_the_group);
                break;
            case 12:
                text = getString(R.string.someone_has_added_someone_to_group);
                break;
            case 13:
                text = getString(R.string.you_have_changed_group_name);
                break;
            case 14:
                text = getString(R.string.someone_has_changed_group_name);
                break;
            case 15:
                text = getString(R.string.you_have_added_someone_to_this_group);
                break;
            case 16:
                text = getString(R.string.someone_has_removed_you_from_the_group);
                break;
            case 17:
                text = getString(R.string.you_left_the_group);
                break;
            case 18:
                text = getString(R.string.someone_left_group);
                break;
            case 19:
                text = getString(R.string.you_have_removed_someone_from_group);
                break;
            case 20:
                text = getString(R.string.someone_has_removed_someone_from_the_group);
                break;
            case 21:
                text = getString(R.string.balance_colon);
                break;
            case 22:
                text = getString(R.string.opcode);
                break;


        }
        return text;
    }

    // Chooses between a VoIP call and a call-through call depending on the network and settings
    static void makeCall(DialerService service, String number, int callType) {
        // Without a provider the state defaults to READY. The call type is stored on the provider
        // before placeSipCall reads it to pick audio or video.
        int callState = CallState.READY;
        try {
            if (service.sipProvider != null) {
                callState = service.sipProvider.getCallState();
                service.sipProvider.callType = callType;
            }
            switch (callState) {
                // With network, VoIP on and call-through off, the call goes over SIP. With
                // call-through on, no registration or no network forces call-through; otherwise
                // the Wi-Fi setting "wifion", then the mobile setting "gon", decides. Example:
                // registered, on Wi-Fi, nothing stored under "wifion", so the default wifi_on_voip
                // gives a SIP call. If no branch matches, nothing is dialed.
                case CallState.READY:
                    if (DialerUtils.isNetworkAvailable(service) && !SIPProvider.getStunInfo().CALLTHROUGH
                            && SIPProvider.getStunInfo().VOIP) {
                        service.placeSipCall(number);
                        break;
                    }
                    if (SIPProvider.getStunInfo().CALLTHROUGH) {
                        if ((service.sipProvider != null && !SIPProvider.registered) || !DialerUtils.isNetworkAvailable(service)) {
                            service.placeCallThrough(number);
                            break;
                        }
                        if (DialerUtils.isWifiConnected(service) && service.preferences.getInt("wifion",
                                R.id.wifi_on_voip) == R.id.wifi_on_voip) {
                            service.placeSipCall(number);
                            break;
                        }
                        if (DialerUtils.isWifiConnected(service) && service.preferences.getInt("wifion",
                                R.id.wifi_on_voip) == R.id.wifi_on_call_through) {
                            service.placeCallThrough(number);
                            break;
                        }
                        if (DialerUtils.isMobileConnected(service) && service.preferences.getInt("gon",
                                R.id.g_on_voip) == R.id.g_on_voip) {
                            service.placeSipCall(number);
                            break;
                        }
                        if (DialerUtils.isMobileConnected(service) && service.preferences.getInt("gon",
                                R.id.g_on_voip) == R.id.g_on_call_through) {
                            service.placeCallThrough(number);
                        }
                    }
                    break;
                // State 1 starts an ActiveCallThread instead of a new call; any other state is
                // ignored, and every exception is only printed.
                case 1:
                    new ActiveCallThread(service).start();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without registration the user gets a toast. If the SMS server port is 0 a missing-setup
     * prompt shows; otherwise the SMS screen opens with the number under "to1". With no provider
     * or no SMS address nothing happens.
     */
    static void openSms(DialerService service, String number) {
        if (!SIPProvider.registered) {
            Toast.makeText(service, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
        } else if (service.sipProvider != null && service.sipProvider.smsServerAddress != null) {
            if (service.sipProvider.smsServerAddress.getPort() == 0) {
                Toast.makeText(service, service.getText(R.string.sms_missing_prompt), Toast.LENGTH_LONG).show();
            } else {
                Intent i = new Intent(service, NewSMSActivity.class);
                i.putExtra("to1", number);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(i);
            }
        }
    }
}
