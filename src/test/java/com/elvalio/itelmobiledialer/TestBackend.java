/*
 * Test helpers that share static state. start builds a Switch from CONFIG plus any extra lines,
 * writes its loopback address and alice's login into the app's preferences, registers the contacts
 * and call log providers, records local broadcasts into seen, and feeds the microphone. stop
 * closes every Peer and the Switch. Tests drive the app with send and idle, and read results
 * through await, started and recordRequests. A Peer talks to the Switch over its own UDP socket
 * with text messages.
 */
package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.CallLogStandIn;
import standin.ContactsStandIn;
import standin.Switch;

/**
 * Shared by the tests: starts the switch stand-in on loopback (users alice and bob, password pw), points the
 * app at it as alice, registers the provider stand-ins, records the app's local broadcasts as "key=value"
 * and plays a second user (Peer). The microphone gives a steady sample of 1000 every 20 ms.
 */
public final class TestBackend {
    /**
     * Handed to the Switch in order; OP_CODE and the alice user line match the op_code, username
     * and password written to the preferences in start.
     */
    public static final String[] CONFIG = {"OP_CODE=77", "RATE=0.60", "SMS_COST=0.05", "USER=alice,pw,5.00,2.50",
            "USER=bob,pw,5.00", "OPERATOR_NAME=Loopback", "OPERATOR_WEBSITE=http://op.example/", "VOIP=1", "IM=1",
            "VIDEO=1", "VIDEO_CODEC=264"};
    static final String[] ACTIONS = {"com.elvalio.dialer.dialpad_intent_filter", "splash_intent",
            "com.elvalio.dialer.broadcastfromdialer", "com.elvalio.itelmobiledialer.signupintent",
            "com.elvalio.itelmobiledialer.messageintent"};
    public static Switch sw;
    /**
     * Filled by the recorder, drained by await, and cleared by each start.
     */
    static final List<String> seen = new ArrayList<String>();
    static final List<Peer> peers = new ArrayList<Peer>();

    // Later config lines win over CONFIG's.
    public static Switch start(String... config) throws IOException {
        List<String> lines = new ArrayList<String>(Arrays.asList(CONFIG));
        lines.addAll(Arrays.asList(config));
        sw = new Switch(lines);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the app reads these values as soon as it starts.
        context.getSharedPreferences("MobileDialer", 0).edit().putString("switch_ip", "127.0.0.1")
                .putString("switch_port", "" + sw.socket.getLocalPort()).putString("op_code", "77")
                .putString("username", "alice").putString("password", "pw").commit();
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        Robolectric.setupContentProvider(CallLogStandIn.class, "call_log");
        seen.clear();
        BroadcastReceiver recorder = new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                for (String key : intent.getExtras().keySet()) {
                    // The message prefix is cut from each key, so key
                    // "com.elvalio.itelmobiledialer.message.x" with value 5 is recorded as "x=5".
                    seen.add(key.replace("com.elvalio.itelmobiledialer.message.", "") + "=" + intent.getExtras().get(key));
                }
            }
        };
        for (String action : ACTIONS) {
            LocalBroadcastManager.getInstance(context).registerReceiver(recorder, new IntentFilter(action));
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int offset, int length, boolean blocking) {
                // Each read blocks for 20 ms of real time, which paces the microphone like a live
                // one.
                pause(20);
                for (int i = offset; i < offset + length; i += 2) {
                    b[i] = (byte) 0xE8;
                    b[i + 1] = 3;
                }
                return length;
            }
        });
        return sw;
    }

    public static void stop() throws IOException {
        for (Peer p : peers) {
            p.socket.close();
            p.media.close();
        }
        peers.clear();
        sw.stop();
    }

    // Records what the screens ask of the service ("dialerguiintent") in sent as "key=value", arrays as [a, b].
    public static void recordRequests(final List<String> sent) {
        // The receiver is never unregistered, so sent keeps growing for the rest of the run.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                for (String key : intent.getExtras().keySet()) {
                    Object v = intent.getExtras().get(key);
                    sent.add(key + "=" + (v instanceof String[] ? Arrays.toString((String[]) v) : v));
                }
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    // A contact of the contacts stand-in with these numbers; returns its id.
    public static String contact(String name, String lookup, String... numbers) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("lookup", lookup);
        // The new contact's id is the last segment of the URI the provider returns; each number
        // becomes a phone row with that id as contact_id, and no numbers means only the contact
        // row.
        String id = resolver.insert(Contacts.CONTENT_URI, values).getLastPathSegment();
        for (String number : numbers) {
            values = new ContentValues();
            values.put("contact_id", id);
            values.put("data1", number);
            resolver.insert(Phone.CONTENT_URI, values);
        }
        return id;
    }

    // The next activity started, waiting for it while the main looper runs.
    public static Intent started() {
        for (int i = 0; i < 100; i++) {
            // Taking an intent removes it from Robolectric's queue; the loop gives up after 100
            // idle rounds, about 2 s of real time.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            idle();
        }
        throw new AssertionError("no activity started");
    }

    public static void send(String key, Object value) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        if (value instanceof String[]) {
            // Only String and String[] values fit; any other type fails the cast to String, while
            // null is put as a null String.
            i.putExtra(key, (String[]) value);
        } else {
            i.putExtra(key, (String) value);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(i);
        // Running the main looper lets the receivers handle the broadcast before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper (and the clock) until a broadcast "key=value..." starting with prefix comes; returns the rest.
    public static String await(String prefix) {
        // 400 idle rounds, about 8 s of real time and 8 s of looper time, come before the
        // AssertionError.
        for (int i = 0; i < 400; i++) {
            idle();
            for (String s : seen) {
                if (s.startsWith(prefix)) {
                    // Removing the match keeps it from answering a later await, and returning
                    // right away avoids iterating further over the changed list; for example,
                    // prefix "update_balance=" with recorded "update_balance=4.50" returns "4.50".
                    seen.remove(s);
                    return s.substring(prefix.length());
                }
            }
        }
        throw new AssertionError("no " + prefix + " in " + seen);
    }

    public static void idle() {
        // The looper's clock moves 20 ms and the test thread sleeps 20 ms, so the app's own
        // threads also get time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        pause(20);
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static String value(String message, String name) {
        for (String line : message.split("\n")) {
            // Accepts both "Name: value" and "Name=value"; for example, name "CSeq" on line "CSeq:
            // 3 INVITE" gives "3 INVITE", and the result is null when no line matches. startsWith
            // guarantees that the char at name.length() exists.
            if (line.startsWith(name + ": ") || line.startsWith(name + "=")) {
                return line.substring(name.length() + (line.charAt(name.length()) == '=' ? 1 : 2));
            }
        }
        return null;
    }

    // A second user on its own sockets, speaking the switch protocol by hand.
    public static final class Peer {
        public final DatagramSocket socket = new DatagramSocket();
        public final DatagramSocket media = new DatagramSocket();
        final String user;
        int cseq;

        public Peer(String user) throws IOException {
            this.user = user;
            peers.add(this);
            // With 5 s timeouts, recv throws a SocketTimeoutException instead of blocking a test
            // forever.
            socket.setSoTimeout(5000);
            media.setSoTimeout(5000);
            // Registers for 60 s with the fixed password; a reply not starting with "200" fails
            // construction, though the Peer is already in peers, so stop still closes it.
            send("REGISTER " + user, "r1", "Password: pw\nExpires: 60", "");
            if (!recv().startsWith("200")) {
                throw new AssertionError("peer not registered");
            }
        }

        public void send(String first, String callId, String headers, String body) throws IOException {
            // cseq is incremented first, so the first request carries CSeq 1; for example, Peer
            // "bob" sending ("REGISTER bob", "r1", "Password: pw\nExpires: 60", "") writes
            // "REGISTER bob", "Call-ID: r1", "CSeq: 1 REGISTER", "From: bob", the two headers, a
            // blank line and an empty body.
            write(first + "\nCall-ID: " + callId + "\nCSeq: " + ++cseq + " " + first.split(" ")[0] + "\nFrom: " + user
                    + (headers.isEmpty() ? "" : "\n" + headers) + "\n\n" + body);
        }

        public void reply(String request, String status, String body) throws IOException {
            // Copies Call-ID and CSeq from the request being answered.
            write(status + "\nCall-ID: " + value(request, "Call-ID") + "\nCSeq: " + value(request, "CSeq") + "\n\n" + body);
        }

        void write(String text) throws IOException {
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(b, b.length, sw.socket.getLocalSocketAddress()));
        }

        // The next message starting with prefix; requests on the way (and the one returned) are answered 200.
        public String expect(String prefix) throws IOException {
            while (true) {
                String m = recv();
                // A message starting with a digit is a response and is not answered; anything else
                // is a request.
                if (!Character.isDigit(m.charAt(0))) {
                    reply(m, "200 OK", "");
                }
                if (m.startsWith(prefix)) {
                    return m;
                }
            }
        }

        public String recv() throws IOException {
            DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
            socket.receive(p);
            return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
        }
    }
}
