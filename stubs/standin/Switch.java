package standin;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Stands in for the operator's switch: a UDP signalling server (messages: Msg) that keeps its users
 * (password, balance, registered address) in memory, routes and answers requests by method name through
 * handlers (Accounts, Calls, Money, Messaging; further files add theirs with on(method, handler) and announce their
 * ports or URLs in features), answers a repeated request with its earlier answer instead of acting twice,
 * and resends its own requests up to 3 times 1 s apart.
 * Config lines, from a text file or the arguments: HOST=127.0.0.1, PORT=0, OP_CODE=..., RATE=<per minute>,
 * SMS_COST=..., USER=name,password,balance[,top-up credit waiting]; any other KEY=value is a feature
 * that OPTIONS announces. Start: java -cp target/classes standin.Switch stubs/standin/switch.txt
 */
public final class Switch {
    public interface Handler {
        // from is null when m is a request of the switch's own that went unanswered.
        void handle(Msg m, InetSocketAddress from) throws IOException;
    }

    public static final class User {
        public final String name;
        public String password;
        public String pin;
        public double balance;
        public double credit;
        public InetSocketAddress address;

        User(String name, String password, double balance) {
            this.name = name;
            this.password = password;
            this.balance = balance;
        }
    }

    public final Map<String, User> users = new HashMap<>();
    public final Map<String, String> features = new LinkedHashMap<>();
    public final List<String> smsOutbox = new ArrayList<>();
    public final List<Closeable> sockets = new ArrayList<>();
    public final DatagramSocket socket;
    public String opCode = "";
    public double rate;
    public double smsCost;
    // Datagrams to lose on arrival, as a lossy network would.
    public int drop;
    final Map<String, Handler> handlers = new HashMap<>();
    final Map<String, byte[]> answered = new HashMap<>();
    final Map<String, Resend> pending = new HashMap<>();
    final Timer timer = new Timer(true);
    int cseq;

    public Switch(List<String> config) throws IOException {
        int port = 0;
        String host = "127.0.0.1";
        for (String line : config) {
            int eq = line.indexOf('=');
            if (eq < 0 || line.startsWith("#")) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            switch (key) {
                case "HOST": host = value; break;
                case "PORT": port = Integer.parseInt(value); break;
                case "OP_CODE": opCode = value; break;
                case "RATE": rate = Double.parseDouble(value); break;
                case "SMS_COST": smsCost = Double.parseDouble(value); break;
                case "USER":
                    String[] f = value.split(",");
                    User u = new User(f[0], f[1], Double.parseDouble(f[2]));
                    u.credit = f.length > 3 ? Double.parseDouble(f[3]) : 0;
                    users.put(u.name, u);
                    break;
                default: features.put(key, value);
            }
        }
        socket = new DatagramSocket(port, InetAddress.getByName(host));
        new Accounts(this);
        new Calls(this);
        new Money(this);
        new Messaging(this);
        serve(socket);
    }

    public static void main(String[] args) throws Exception {
        List<String> config = args.length == 1 && new File(args[0]).isFile()
                ? Files.readAllLines(Paths.get(args[0])) : Arrays.asList(args);
        Switch sw = new Switch(config);
        System.out.println("switch on udp " + sw.socket.getLocalSocketAddress() + ", " + sw.features);
        Thread.currentThread().join();
    }

    public static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    public void on(String method, Handler handler) {
        handlers.put(method, handler);
    }

    // Receives on s (the signalling port, or another UDP port of a handler) until it is closed.
    public void serve(final DatagramSocket s) {
        sockets.add(s);
        Thread t = new Thread() {
            public void run() {
                byte[] buffer = new byte[65536];
                while (!s.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                        s.receive(p);
                        synchronized (Switch.this) {
                            if (drop > 0) {
                                drop--;
                                continue;
                            }
                            Msg m = Msg.parse(buffer, p.getLength());
                            m.socket = s;
                            dispatch(m, (InetSocketAddress) p.getSocketAddress());
                        }
                    } catch (Exception e) {
                        if (!s.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    void dispatch(Msg m, InetSocketAddress from) throws IOException {
        if (m.isResponse()) {
            Resend r = pending.get(m.key());
            if (r != null) {
                r.cancel();
                if (m.code() >= 200) {
                    pending.remove(m.key());
                }
                r.handler.handle(m, from);
            }
            return;
        }
        String key = from + " " + m.key();
        if (answered.containsKey(key)) {
            if (answered.get(key) != null) {
                send(answered.get(key), from, m.socket);
            }
            return;
        }
        answered.put(key, null);
        Handler h = handlers.get(m.method());
        if (h == null) {
            reply(m, from, new Msg("501 Not Implemented"));
        } else {
            h.handle(m, from);
        }
    }

    public synchronized void reply(Msg request, InetSocketAddress to, Msg response) throws IOException {
        response.header("Call-ID", request.get("Call-ID")).header("CSeq", request.get("CSeq")).header("From", request.get("From"));
        byte[] data = response.bytes();
        answered.put(to + " " + request.key(), data);
        send(data, to, request.socket);
    }

    // A request of the switch's own (m carries Call-ID and From); handler gets each answer, or m on timeout.
    public synchronized void request(Msg m, InetSocketAddress to, Handler handler) {
        m.header("CSeq", ++cseq + " " + m.method());
        Resend r = new Resend(m, to, handler);
        pending.put(m.key(), r);
        timer.schedule(r, 0, 1000);
    }

    void send(byte[] data, InetSocketAddress to, DatagramSocket s) throws IOException {
        s.send(new DatagramPacket(data, data.length, to));
    }

    // The user named in From, if registered at the address the request came from.
    public User caller(Msg m, InetSocketAddress from) {
        User u = users.get(m.get("From"));
        return u != null && from.equals(u.address) ? u : null;
    }

    public Msg balance(String status, User u) {
        return new Msg(status).body("BALANCE=" + money(u.balance));
    }

    public synchronized void stop() throws IOException {
        timer.cancel();
        for (Closeable c : sockets) {
            c.close();
        }
    }

    final class Resend extends TimerTask {
        final Msg m;
        final byte[] data;
        final InetSocketAddress to;
        final Handler handler;
        int sent;

        Resend(Msg m, InetSocketAddress to, Handler handler) {
            this.m = m;
            this.data = m.bytes();
            this.to = to;
            this.handler = handler;
        }

        public void run() {
            synchronized (Switch.this) {
                try {
                    if (sent++ < 4) {
                        send(data, to, socket);
                    } else if (pending.remove(m.key()) == this) {
                        cancel();
                        handler.handle(m, null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
