/*
 * Runs the app's side of a text protocol with the switch over one UDP socket: a thread started by
 * the constructor receives and parses datagrams and hands them to receive, which routes answers to
 * the waiting request's listener and new requests to onRequest. Outgoing requests go through send,
 * whose SendTask resends on the shared daemon Timer until answered or timed out, while replies are
 * cached so a repeated request gets the same bytes. Only register sets switchAddress, which every
 * send uses, so it has to run before any other request. Call state lives in callId, invite and
 * callStart, and finishCall resets all of it; results reach the UI through the DialerService.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elvalio.itelmobiledialer.data.MessageItem;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.UUID;

// The client of the operator's switch: registration, calls and their media socket, messages, groups and presence.
public class SIPProvider implements Runnable, ResponseListener {
    /**
     * Static status flags; volatile, so a write made on the receive or timer thread is visible to
     * other threads without taking the provider lock.
     */
    public static volatile boolean inCall = false;
    public static volatile boolean registered = false;
    public static volatile boolean loggedIn = false;
    public static volatile boolean statusEnabled = false;
    public static volatile boolean freeCallEnabled = false;
    /**
     * Set to 1 when a call is placed or an incoming INVITE rings, and back to CallState.READY by
     * finishCall; being static, every instance shares it, also through getCallState and setState.
     */
    public static volatile int callState = CallState.READY;
    // The call's media socket and the switch's relay address for it.
    public static volatile DatagramSocket datagramSocket;
    /**
     * Set by connect from the switch's IP and the relay port, and null again after finishCall.
     */
    public static volatile InetSocketAddress mediaAddress;
    /**
     * One shared object that readFeatures overwrites field by field on each OPTIONS answer, so
     * anyone holding it sees the new values.
     */
    private static final StunInfo stunInfo = new StunInfo();
    /**
     * The most recently constructed provider; each constructor call overwrites it.
     */
    private static SIPProvider instance;

    public final MessageSender messageSender = new MessageSender(this);
    /**
     * Empty until readFeatures sets it from PICTURE_URL.
     */
    public String profilePictureBaseUrl = "";
    /**
     * 0 means audio and any other value video: call sends Call-Type from it, and a 200 to a video
     * INVITE also calls sendVideoAccept.
     */
    public int callType = 0;
    /**
     * Set only by register; every message this class sends goes here.
     */
    public InetSocketAddress switchAddress;
    /**
     * The switch's IP with SMS_PORT from the OPTIONS answer, port 0 when the answer lacks it.
     */
    public InetSocketAddress smsServerAddress;
    final DialerService service;
    final DatagramSocket socket;
    /**
     * Daemon timer whose single thread runs every SendTask and the DurationTask; close cancels it.
     */
    final Timer timer = new Timer(true);
    /**
     * Maps a Call-ID plus CSeq key to the SendTask waiting for its answer; only tasks with a
     * listener are put here, and an entry leaves on a final answer or a timeout.
     */
    final HashMap pending = new HashMap();
    /**
     * Keys of requests already received, each mapped to the cached reply bytes, or to null until
     * reply runs, so a resent request is either dropped or answered again with identical bytes.
     */
    final HashMap answered = new HashMap();
    /**
     * True from register until stopRegistration; only while it is set does an OPTIONS answer send
     * REGISTER and a REGISTER answer get handled.
     */
    boolean registering;
    /**
     * One counter across all requests, raised by request under the lock.
     */
    int cseq;
    String callId;
    String peer;
    /**
     * The ringing incoming INVITE, kept so accept and hangup can reply to it; null once it is
     * answered or the call ends.
     */
    SipMessage invite;
    /**
     * Relay port from the incoming INVITE's body, used by accept.
     */
    int relayPort;
    /**
     * 0 until the call connects; a non-zero value makes hangup send BYE instead of CANCEL, allows
     * sendDtmf and logs an incoming call as answered.
     */
    long callStart;
    // the call-log row: when the call was placed or rang, and whether it came in
    long callDate;
    boolean incoming;
    DurationTask durationTask;

    /**
     * Binds a socket on any free local port, and only then starts the receive loop, so the thread
     * finds socket set.
     */
    public SIPProvider(DialerService service) throws SocketException {
        this.service = service;
        socket = new DatagramSocket();
        instance = this;
        new Thread(this).start();
    }

    public static StunInfo getStunInfo() {
        return stunInfo;
    }

    /**
     * getConfiguration, getFeatures and getConfig all return the same shared StunInfo as
     * getStunInfo.
     */
    public static StunInfo getConfiguration() {
        return getStunInfo();
    }

    public static StunInfo getFeatures() {
        return getStunInfo();
    }

    public static StunInfo getConfig() {
        return getStunInfo();
    }

    public static SIPProvider getInstance() {
        return instance;
    }

    public static int getVideoCodec() {
        return stunInfo.videoCodec;
    }

    public int getCallState() {
        return callState;
    }

    public void setState(int state) {
        callState = state;
    }

    /**
     * One 64 KB buffer is reused for every packet, which works because parse copies the bytes into
     * a String before the next receive. Any failure, parse errors included, is logged and the loop
     * goes on; once the socket is closed, receive throws and the isClosed check ends the loop.
     */
    public void run() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                receive(SipMessage.parse(buffer, packet.getLength()));
            } catch (Exception e) {
                Log.d("SIPProvider", "receive: " + e);
            }
        }
    }

    // A response ends its request's resends (a provisional one only those); a repeated request gets the same answer.
    synchronized void receive(SipMessage m) {
        String key = m.key();
        if (m.isResponse()) {
            SendTask task = (SendTask) pending.get(key);
            // Cancelling stops all further sends of the request, so after a 1xx no timeout follows
            // either; since only a code of 200 or more removes the entry, an INVITE's listener can
            // hear 180 and later 200.
            if (task != null) {
                task.cancel();
                if (m.code() >= 200) {
                    pending.remove(key);
                }
                task.listener.onResponse(task.request, m);
            }
        } else if (answered.containsKey(key)) {
            // A resend that arrives before its reply was built is dropped; once reply has run, the
            // stored bytes go to the switch again.
            if (answered.get(key) != null) {
                transmit((byte[]) answered.get(key), switchAddress);
            }
        } else {
            // Marked before onRequest runs; if no reply is made, later resends of this request are
            // ignored.
            answered.put(key, null);
            onRequest(m);
        }
    }

    void transmit(byte[] data, InetSocketAddress to) {
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (Exception e) {
            Log.d("SIPProvider", "send: " + e);
        }
    }

    /**
     * Called by a SendTask after its fourth unanswered send; the identity check lets the listener
     * hear null only if no final answer already removed the entry, so each tracked request gets
     * one final outcome.
     */
    synchronized void timeout(SendTask task) {
        task.cancel();
        if (pending.remove(task.request.key()) == task) {
            task.listener.onResponse(task.request, null);
        }
    }

    public synchronized void send(SipMessage m, InetSocketAddress to, ResponseListener listener) {
        // Skipped once close has closed the socket, which also cancelled the timer; scheduling on
        // a cancelled Timer would throw IllegalStateException.
        if (!socket.isClosed()) {
            SendTask task = new SendTask(this, m, to, listener);
            // Untracked messages, such as replies and ACK, are sent by their SendTask just once.
            if (listener != null) {
                pending.put(m.key(), task);
            }
            // Runs at once, then every second: with a listener that is four sends at 0, 1, 2 and 3
            // s and a timeout at 4 s.
            timer.schedule(task, 0, 1000);
        }
    }

    /**
     * Copies Call-ID, CSeq and From from the request so the switch can match the answer, caches
     * the bytes under the request's key for resends, then sends them once.
     */
    synchronized void reply(SipMessage request, String status, String body) {
        SipMessage r = new SipMessage(status).header("Call-ID", request.get("Call-ID"))
                .header("CSeq", request.get("CSeq")).header("From", request.get("From")).body(body);
        answered.put(request.key(), r.toBytes());
        send(r, switchAddress, null);
    }

    /**
     * Each call gives a fresh random Call-ID; messages within a call use request with the call's
     * Call-ID instead.
     */
    public SipMessage newRequest(String method, String target) {
        return request(method, target, UUID.randomUUID().toString());
    }

    /**
     * Synchronized because cseq is shared: with cseq at 6, request("INVITE", ...) carries CSeq "7
     * INVITE".
     */
    synchronized SipMessage request(String method, String target, String id) {
        return new SipMessage(method + " " + target).header("Call-ID", id)
                .header("CSeq", ++cseq + " " + method).header("From", service.getUsername());
    }

    // OPTIONS first; its reply fills StunInfo, then REGISTER follows unless onStunProcessed stopped it.
    public synchronized void register() {
        registering = true;
        // Read from the service on each register, so a changed switch setting applies on the next
        // registration.
        switchAddress = new InetSocketAddress(service.getSwitchIp(), service.getSwitchPort());
        send(newRequest("OPTIONS", "*").header("Op-Code", service.getOpCode()), switchAddress, this);
    }

    /**
     * Expires is "3600" after the OPTIONS answer and "0" from stopRegistration.
     */
    void sendRegister(String expires) {
        send(newRequest("REGISTER", service.getUsername()).header("Password", service.getPassword())
                .header("Expires", expires), switchAddress, this);
    }

    /**
     * Clearing registering first makes onResponse ignore any later REGISTER answer, the one to
     * this Expires 0 request included, and stops a pending OPTIONS answer from sending REGISTER;
     * registered itself is left unchanged.
     */
    public synchronized void stopRegistration() {
        registering = false;
        if (registered) {
            sendRegister("0");
        }
    }

    public void requestBalance() {
        send(newRequest("BALANCE", service.getUsername()), switchAddress, this);
    }

    public void publish(String note) {
        // The state is the saved presence_status, "available" when none is saved; the note goes in
        // the body.
        String status = service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("presence_status", "available");
        send(newRequest("PUBLISH", service.getUsername()).header("Status", status).body(note), switchAddress, this);
    }

    public void unpublish() {
        send(newRequest("PUBLISH", service.getUsername()).header("Status", "closed"), switchAddress, this);
    }

    public void signup(String phone) {
        send(newRequest("SIGNUP", phone), switchAddress, this);
    }

    public void confirmSignup(String pin) {
        send(newRequest("SIGNUP-CONFIRM", service.getUsername()).header("Pin", pin), switchAddress, this);
    }

    /**
     * Status text 21 followed by the balance, which is empty when the answer has no BALANCE line.
     */
    public void showBalance(String balance) {
        service.sendBalanceUpdate(service.getStatusText(21) + " " + balance);
    }

    public void toast(String text) {
        service.postOnService(text);
    }

    /**
     * Dispatches on the request's method; a null response gives code 0, so 0 in every branch means
     * the request timed out. Answers to other methods, such as PUBLISH, SUBSCRIBE, BYE, CANCEL and
     * INFO, are ignored.
     */
    public synchronized void onResponse(SipMessage request, SipMessage response) {
        String method = request.method();
        int code = response == null ? 0 : response.code();
        if ("OPTIONS".equals(method)) {
            if (code == 200) {
                readFeatures(response);
                service.onStunProcessed();
                if (registering) {
                    sendRegister("3600");
                }
            } else {
                // Status text 2 for no answer, which alone leads to a retry, or 5 for any other
                // reply.
                registrationFailed(code == 0 ? 2 : 5);
            }
        } else if ("REGISTER".equals(method) && registering) {
            if (code == 200) {
                registered = true;
                loggedIn = true;
                service.sendRegistrationImage(true);
                service.sendDisplayStatus(service.getStatusText(3));
                showBalance(response.value("BALANCE"));
                service.postStopCheck();
                service.postStatusUpdate(service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("presence_note", ""));
                // Runs the contacts query and its SUBSCRIBE sends on the receive thread while the
                // provider lock is held.
                subscribeContacts();
            } else {
                // A timeout gives status 2 and a retry; a refusal shows text 7 without one.
                registrationFailed(code == 0 ? 2 : 7);
            }
        } else if ("BALANCE".equals(method) && code == 200) {
            showBalance(response.value("BALANCE"));
        } else if ("INVITE".equals(method) && request.get("Call-ID").equals(callId)) {
            if (code == 200) {
                // ACK reuses the call's Call-ID with a new CSeq and has no listener, so it goes
                // once.
                send(request("ACK", peer, callId), switchAddress, null);
                // relay in the 200 body is the switch's media port for this call; a missing value
                // gives port 0.
                connect(response.intValue("relay"));
                if (callType != 0) {
                    service.sendVideoAccept(1);
                }
            } else if (code > 0 && code < 200) {
                service.sendDisplayStatusText(response.reason());
            } else {
                // A timeout shows the no_answer string and a code of 300 or more the switch's
                // reason; either way the call is ended and logged.
                service.sendDisplayStatusText(code == 0 ? service.getString(R.string.no_answer) : response.reason());
                finishCall();
            }
        } else if ("GROUP".equals(method) && code >= 300) {
            toast(response.reason());
        } else if ("SIGNUP".equals(method)) {
            if (code == 200) {
                service.savePin(response.get("Username"), response.get("Pin"));
            } else if (code > 0 && code < 200) {
                service.onSmsAck();
            } else {
                service.onSignupFailed();
            }
        } else if ("SIGNUP-CONFIRM".equals(method)) {
            if (code == 200) {
                service.onSignupSuccess();
                // A confirmed signup goes straight on to register.
                register();
            } else {
                service.onSignupFailed();
            }
        }
    }

    /**
     * Only status 2, a timeout, asks the service for a retry through postStartCheck; refusals (5
     * and 7) stay failed until register is called again.
     */
    void registrationFailed(int status) {
        registered = false;
        service.sendRegistrationImage(false);
        service.sendDisplayStatus(service.getStatusText(status));
        if (status == 2) {
            service.postStartCheck();
        }
    }

    /**
     * Each flag is true only for the exact value "1", so a missing key, read as "", gives false,
     * and a missing port reads as 0. Example: SIGNUP_NUMBERS "123,,456" keeps "123" and "456",
     * while an empty value keeps none.
     */
    void readFeatures(SipMessage r) {
        StunInfo s = stunInfo;
        s.VOIP = "1".equals(r.value("VOIP"));
        s.CALLTHROUGH = "1".equals(r.value("CALLTHROUGH"));
        s.IM = "1".equals(r.value("IM"));
        s.FILE_TRANSFER = "1".equals(r.value("FILE_TRANSFER"));
        s.VIDEO = "1".equals(r.value("VIDEO"));
        s.AUTO_PROVISION = "1".equals(r.value("AUTO_PROVISION"));
        s.signupNumbers.clear();
        for (String number : r.value("SIGNUP_NUMBERS").split(",")) {
            if (number.length() > 0) {
                s.signupNumbers.add(number);
            }
        }
        s.mobileTopUpServerPort = r.intValue("TOPUP_PORT");
        s.videoCodec = r.intValue("VIDEO_CODEC");
        s.moneyUrl = r.value("MONEY_URL");
        smsServerAddress = new InetSocketAddress(switchAddress.getAddress(), r.intValue("SMS_PORT"));
        profilePictureBaseUrl = r.value("PICTURE_URL");
        statusEnabled = s.IM;
        freeCallEnabled = s.VOIP;
        service.saveAccess(r.value("ACCESS_NUMBER"));
        service.setOperatorName(r.value("OPERATOR_NAME"));
        service.setOperatorWebsite(r.value("OPERATOR_WEBSITE"));
    }

    /**
     * The media socket is opened first; if that fails, no call state changes and only a log line
     * remains. The INVITE body gives the switch the local media port, such as "media=50123".
     */
    public synchronized void call(String number) {
        try {
            datagramSocket = new DatagramSocket();
            peer = number;
            callId = UUID.randomUUID().toString();
            callDate = System.currentTimeMillis();
            incoming = false;
            callState = 1;
            inCall = true;
            service.sendDisplayStatusText(service.getStatusText(8));
            send(request("INVITE", number, callId).header("Call-Type", callType == 0 ? "audio" : "video")
                    .body("media=" + datagramSocket.getLocalPort()), switchAddress, this);
        } catch (SocketException e) {
            Log.e("SIPProvider", "call", e);
        }
    }

    /**
     * Only while an INVITE is ringing: opens the media socket, answers 200 with its port, clears
     * invite so a later hangup sends BYE, and connects to the relay port the INVITE named.
     */
    public synchronized void accept() {
        if (invite != null) {
            try {
                datagramSocket = new DatagramSocket();
                reply(invite, "200 OK", "media=" + datagramSocket.getLocalPort());
                invite = null;
                connect(relayPort);
            } catch (SocketException e) {
                Log.e("SIPProvider", "accept", e);
            }
        }
    }

    // Declines a ringing incoming call, withdraws an unanswered outgoing one, or ends a connected one.
    public synchronized void hangup() {
        if (callId != null) {
            if (invite != null) {
                // The decline replaces the cached 180, so a resent INVITE gets the 603.
                reply(invite, "603 Decline", "");
            } else {
                // callStart 0 means not yet connected, hence CANCEL; finishCall runs at once
                // without waiting for the answer.
                send(request(callStart == 0 ? "CANCEL" : "BYE", peer, callId), switchAddress, this);
            }
            finishCall();
        }
    }

    /**
     * Digits go only over a connected call, as INFO with body "dtmf=5" for digit 5.
     */
    public synchronized void sendDtmf(String digit) {
        if (callStart != 0) {
            send(request("INFO", peer, callId).body("dtmf=" + digit), switchAddress, this);
        }
    }

    /**
     * Marks the call connected: media goes to the switch's IP at the relay port, and the duration
     * task first runs 1 s later and then every second on the shared timer.
     */
    void connect(int relay) {
        mediaAddress = new InetSocketAddress(switchAddress.getAddress(), relay);
        callStart = System.currentTimeMillis();
        service.sendDisplayStatusText(service.getStatusText(4));
        service.setMediaMode(true);
        durationTask = new DurationTask(this);
        timer.schedule(durationTask, 1000, 1000);
    }

    /**
     * Does nothing when callId is already null, so later calls from hangup, a BYE or close have no
     * effect. The logged duration is whole seconds since connect, 0 if the call never connected:
     * connected 65400 ms earlier logs 65.
     */
    void finishCall() {
        if (callId != null) {
            callId = null;
            invite = null;
            // 0 out, 1 in and answered, 2 missed
            CallLogStore.getInstance(service).addCallLog(peer, !incoming ? 0 : callStart != 0 ? 1 : 2, callDate,
                    callStart == 0 ? 0 : (System.currentTimeMillis() - callStart) / 1000);
            callStart = 0;
            callState = CallState.READY;
            inCall = false;
            if (durationTask != null) {
                durationTask.cancel();
            }
            service.releaseMedia();
            if (datagramSocket != null) {
                datagramSocket.close();
            }
            datagramSocket = null;
            mediaAddress = null;
            service.endCall();
        }
    }

    void onRequest(SipMessage m) {
        String method = m.method();
        if ("INVITE".equals(method)) {
            // One call at a time: an INVITE during any call, ringing or connected, gets 486, which
            // is cached for its resends.
            if (callId != null) {
                reply(m, "486 Busy Here", "");
                return;
            }
            callId = m.get("Call-ID");
            peer = m.get("From");
            // Kept because accept or hangup has to reply to this INVITE.
            invite = m;
            callDate = System.currentTimeMillis();
            incoming = true;
            // The media relay port for this call, 0 if the body has none.
            relayPort = m.intValue("relay");
            callState = 1;
            inCall = true;
            // 180 stays the cached answer for resends until accept or hangup replaces it with 200
            // or 603.
            reply(m, "180 Ringing", "");
            if ("video".equals(m.get("Call-Type"))) {
                // Video calls pass the codec from the last OPTIONS answer, as a string.
                service.startVideoCall("incoming", peer, getVideoCodec() + "");
            } else {
                service.startCallFrame("incoming", peer);
            }
        } else if ("BYE".equals(method) || "CANCEL".equals(method) || "INFO".equals(method)) {
            reply(m, "200 OK", "");
            // INFO is only acknowledged; BYE or CANCEL ends the call only when its Call-ID is the
            // current one.
            if (!"INFO".equals(method) && m.get("Call-ID").equals(callId)) {
                finishCall();
            }
        } else if ("MESSAGE".equals(method)) {
            reply(m, "200 OK", "");
            onMessage(m);
        } else if ("NOTIFY".equals(method)) {
            reply(m, "200 OK", "");
            onNotify(m);
        } else {
            // Any other method gets 501 and nothing else happens.
            reply(m, "501 Not Implemented", "");
        }
    }

    // On the service's teardown: ends a connected call and stops listening.
    public synchronized void close() {
        if (callStart != 0) {
            // BYE goes out directly and only once, because the timer is cancelled next and could
            // not resend it.
            transmit(request("BYE", peer, callId).toBytes(), switchAddress);
        }
        // Cancelling the timer stops every resend and the duration task; closing the socket ends
        // the receive loop and makes later send calls do nothing.
        timer.cancel();
        socket.close();
        registered = false;
        loggedIn = false;
        finishCall();
    }

    public void subscribeGroup(String groupId) {
        send(newRequest("SUBSCRIBE", "group:" + groupId), switchAddress, this);
    }

    // The switch answers the SUBSCRIBE of each contact who is a user with a NOTIFY of their presence.
    public void subscribeContacts() {
        // Every phone number in the contacts, duplicates included, gets its own SUBSCRIBE with
        // resends, after CallLogStore.formatNumber; a null cursor sends none.
        Cursor c = service.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.NUMBER}, null, null, null);
        while (c != null && c.moveToNext()) {
            send(newRequest("SUBSCRIBE", CallLogStore.getInstance(service).formatNumber(c.getString(0))), switchAddress, this);
        }
        if (c != null) {
            c.close();
        }
    }

    public void sendMessage(String number, String text) {
        sendMessage(number, "", text);
    }

    public void sendGroupMessage(String groupId, String text) {
        // Group messages are addressed to the user's own number, with the group in groupId.
        sendMessage(service.getUsername(), groupId, text);
    }

    public void sendFile(String number, String path) {
        // Files travel as "[file]:" plus the local path, which MessageSender runs on its own
        // thread.
        sendMessage(number, "", "[file]:" + path);
    }

    // Stored with status -1; the delivery answer sets the status.
    void sendMessage(String number, String groupId, String content) {
        MessageItem item = new MessageItem();
        item.number = number;
        item.groupId = groupId;
        item.content = content;
        // The same random id goes on the saved Message and on the item given to the sender, which
        // links the two.
        item.callId = UUID.randomUUID().toString();
        service.saveOutgoingMessage(new Message(number, service.getUsername(), content, groupId, "", "",
                System.currentTimeMillis(), item.callId), content);
        messageSender.sendMessage(item);
    }

    // op create (members, name), add or remove (groupId, members), rename (groupId, name), leave (groupId)
    public void group(String op, String groupId, String name, String members) {
        send(newRequest("GROUP", op).header("Group-Id", groupId).header("Group-Name", name)
                .header("Group-Members", members), switchAddress, this);
    }

    // A file comes as "[file]:<url>" and is stored as "[file]:<local path>", status 1000 until it is downloaded.
    void onMessage(SipMessage m) {
        MessageItem item = new MessageItem();
        item.number = m.get("From");
        // No Group-Id means a direct message, stored with groupId "".
        item.groupId = m.get("Group-Id") == null ? "" : m.get("Group-Id");
        item.content = m.body;
        boolean file = m.body.startsWith("[file]:");
        if (file) {
            // The local name is the URL-decoded last path segment: "[file]:x/y/My%20Pic.jpg"
            // becomes "My Pic.jpg" in the files directory.
            item.content = "[file]:" + new File(service.getFilesDir(), Uri.decode(m.body.substring(m.body.lastIndexOf('/') + 1)));
        }
        service.onIncomingMessage(m.get("Call-ID"), new Message(service.getUsername(), item.number, item.content, item.groupId,
                m.get("Group-Name"), m.get("Group-Members"), System.currentTimeMillis(), m.get("Call-ID")));
        if (file) {
            service.updateStatus(item.number, 1000, item.content);
            // substring(7) drops the 7-character "[file]:" prefix, leaving the remote location for
            // the download thread.
            new Thread(new Transfer(this, item, m.body.substring(7))).start();
        }
    }

    /**
     * Index plus one gives the presence state: available 1, busy 2, away 3, closed 4, and 0 for an
     * unknown or missing Status.
     */
    static final String[] STATES = {"available", "busy", "away", "closed"};

    // Presence (failed messages go again to who comes online), a new picture, or a group event.
    void onNotify(SipMessage m) {
        String event = m.get("Event");
        String from = m.get("From");
        String groupId = m.get("Group-Id");
        if ("presence".equals(event)) {
            int state = Arrays.asList(STATES).indexOf(m.get("Status")) + 1;
            CallLogStore.getInstance(service).updatePresence(from, state, m.body);
            LocalBroadcastManager.getInstance(service).sendBroadcast(
                    new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("changestatus", true));
            if (state == 1) {
                service.sendFailedFiles(from);
            }
        } else if ("picture".equals(event) && groupId == null && from.equals(service.getUsername())) {
            service.updateProfilePic(m.get("Picture-Hash"));
        } else if ("picture".equals(event) && groupId == null) {
            service.updateContactPic(from);
        } else if ("picture".equals(event)) {
            service.updateGroupPic(groupId, m.get("Picture-Hash"));
        } else if ("create".equals(event)) {
            // The member count splits Group-Members on ';', so "111;222;333" gives 3;
            // sendGroupJoined is called only for groups that someone else created.
            String members = m.get("Group-Members");
            service.onGroupCreated(from, m.get("Call-ID"), groupId, m.get("Group-Name"), members, members.split(";").length);
            if (!from.equals(service.getUsername())) {
                service.sendGroupJoined(groupId);
            }
        } else {
            // Every other event, known or not, is handled as a membership change or rename.
            groupChanged(m, event, from, groupId);
        }
    }

    // add, remove, leave or rename, with its notice
    void groupChanged(SipMessage m, String event, String from, String groupId) {
        String affected = m.get("Affected");
        boolean mine = from.equals(service.getUsername());
        boolean rename = "rename".equals(event);
        // On rename the new name takes the place of the affected list; both counts come from
        // splitting on ';'.
        service.updateGroupInfo(groupId, rename ? m.get("Group-Name") : affected, event, affected.split(";").length,
                m.get("Group-Members").split(";").length);
        int notice;
        if (rename) {
            service.sendGroupNameUpdate(groupId);
            // Status texts 13 and 14 report a rename by the user or by someone else.
            notice = mine ? 13 : 14;
        } else if (Arrays.asList(affected.split(";")).contains(service.getUsername())) {
            service.sendGroupLeft(groupId);
            notice = mine ? 17 : 16;
        } else {
            service.sendGroupMembersUpdate(groupId);
            // Otherwise add gives 15 or 12, remove 19 or 20 (user acting first), and any other
            // event 18.
            notice = "add".equals(event) ? (mine ? 15 : 12) : "remove".equals(event) ? (mine ? 19 : 20) : 18;
        }
        // Affected numbers become contact names joined by ", ": "111;222" with only 111 saved as
        // Ann gives "Ann, 222".
        StringBuilder names = new StringBuilder();
        for (String number : affected.split(";")) {
            names.append(names.length() == 0 ? "" : ", ").append(name(number));
        }
        // In the notice text, "Someone" becomes the actor's name and lowercase "someone" the
        // affected names; String.replace is case-sensitive, so each fills its own place.
        CallLogStore.getInstance(service).insertGroupNotice(m.get("Call-ID"), groupId,
                service.getStatusText(notice).replace("Someone", name(from)).replace("someone", names));
    }

    /**
     * Falls back to the number itself when no contact name is found.
     */
    String name(String number) {
        String name = ContactUtils.getContactName(service, number);
        return name == null ? number : name;
    }
}
