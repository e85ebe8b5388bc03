package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

// The switch stand-in's calls: INVITE goes to the callee's registered address (else 404; 486 if either side
// is in a call; 402 without balance) with the call's relay port, the callee's answers go back to the caller;
// BYE, CANCEL and INFO are answered and passed to the other side; at the end the caller pays RATE per
// started minute's seconds. The relay port passes datagrams between the two announced media ports.
final class Calls implements Switch.Handler {
    final Switch sw;
    final Map<String, Call> calls = new HashMap<>();

    Calls(Switch sw) {
        this.sw = sw;
        for (String method : new String[] {"INVITE", "ACK", "BYE", "CANCEL", "INFO"}) {
            sw.on(method, this);
        }
    }

    public void handle(Msg m, InetSocketAddress from) throws IOException {
        Call c = calls.get(m.get("Call-ID"));
        if (from == null || m.isResponse()) {
            if (c != null && c.start == 0 && m.get("CSeq").endsWith("INVITE")) {
                answered(c, from == null ? new Msg("408 Request Timeout") : m);
            }
            return;
        }
        if ("INVITE".equals(m.method())) {
            invite(m, from);
            return;
        }
        boolean fromCaller = c != null && from.equals(c.caller);
        if ("ACK".equals(m.method())) {
            return;
        }
        if (c == null || !fromCaller && !from.equals(c.callee) || "CANCEL".equals(m.method()) && (!fromCaller || c.start != 0)) {
            sw.reply(m, from, new Msg("481 Call Does Not Exist"));
            return;
        }
        sw.reply(m, from, new Msg("200 OK"));
        sw.request(new Msg(m.method() + " " + (fromCaller ? c.b.name : c.a.name)).header("Call-ID", c.id)
                .header("From", fromCaller ? c.a.name : c.b.name).body(m.body), fromCaller ? c.callee : c.caller, this);
        if ("CANCEL".equals(m.method())) {
            sw.reply(c.invite, c.caller, new Msg("487 Request Terminated"));
        }
        if (!"INFO".equals(m.method())) {
            end(c);
        }
    }

    void invite(Msg m, InetSocketAddress from) throws IOException {
        Switch.User a = sw.caller(m, from);
        Switch.User b = sw.users.get(m.target());
        String refusal = a == null ? "403 Forbidden" : b == null || b.address == null ? "404 Not Found"
                : busy(a) || busy(b) ? "486 Busy Here" : a.balance <= 0 ? "402 Payment Required" : null;
        if (refusal != null) {
            sw.reply(m, from, new Msg(refusal));
            return;
        }
        Call c = new Call(m, a, b, from, new DatagramSocket(0, sw.socket.getLocalAddress()));
        calls.put(c.id, c);
        c.start();
        sw.request(new Msg("INVITE " + b.name).header("Call-ID", c.id).header("From", a.name)
                .header("Call-Type", m.get("Call-Type")).body("relay=" + c.relay.getLocalPort()), b.address, this);
    }

    void answered(Call c, Msg r) throws IOException {
        if (r.code() == 200) {
            c.calleeMedia = new InetSocketAddress(c.callee.getAddress(), r.intValue("media"));
            c.start = System.currentTimeMillis();
            sw.reply(c.invite, c.caller, new Msg("200 OK").body("relay=" + c.relay.getLocalPort()));
        } else {
            sw.reply(c.invite, c.caller, new Msg(r.first));
            if (r.code() >= 300) {
                end(c);
            }
        }
    }

    boolean busy(Switch.User u) {
        for (Call c : calls.values()) {
            if (c.a == u || c.b == u) {
                return true;
            }
        }
        return false;
    }

    void end(Call c) {
        calls.remove(c.id);
        c.relay.close();
        if (c.start != 0) {
            c.a.balance -= sw.rate * ((System.currentTimeMillis() - c.start + 999) / 1000) / 60;
        }
    }

    static final class Call extends Thread {
        final String id;
        final Msg invite;
        final Switch.User a;
        final Switch.User b;
        final InetSocketAddress caller;
        final InetSocketAddress callee;
        final InetSocketAddress callerMedia;
        final DatagramSocket relay;
        volatile InetSocketAddress calleeMedia;
        volatile long start;

        Call(Msg invite, Switch.User a, Switch.User b, InetSocketAddress caller, DatagramSocket relay) {
            this.id = invite.get("Call-ID");
            this.invite = invite;
            this.a = a;
            this.b = b;
            this.caller = caller;
            this.callee = b.address;
            this.callerMedia = new InetSocketAddress(caller.getAddress(), invite.intValue("media"));
            this.relay = relay;
            setDaemon(true);
        }

        public void run() {
            byte[] buffer = new byte[65536];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                    relay.receive(p);
                    SocketAddress s = p.getSocketAddress();
                    SocketAddress to = s.equals(callerMedia) ? calleeMedia : s.equals(calleeMedia) ? callerMedia : null;
                    if (to != null) {
                        relay.send(new DatagramPacket(buffer, p.getLength(), to));
                    }
                }
            } catch (IOException e) {
                // the relay closes when the call ends
            }
        }
    }
}
