package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;

// The switch stand-in's accounts: OPTIONS (op code -> features), REGISTER, BALANCE, SIGNUP (PIN texted,
// "100", then "200" with Username and Pin) and SIGNUP-CONFIRM; SMS on its own UDP port (charged SMS_COST,
// kept in smsOutbox); top-up on a TCP port: "TOPUP user password" -> "200 <balance>" after adding the
// credit waiting for the user, or "<code> <reason>".
final class Accounts implements Switch.Handler, Runnable {
    final Switch sw;
    final ServerSocket topUp;
    final Random random = new Random();

    Accounts(Switch sw) throws IOException {
        this.sw = sw;
        for (String method : new String[] {"OPTIONS", "REGISTER", "BALANCE", "SIGNUP", "SIGNUP-CONFIRM", "SMS"}) {
            sw.on(method, this);
        }
        DatagramSocket sms = new DatagramSocket(0, sw.socket.getLocalAddress());
        topUp = new ServerSocket(0, 10, sw.socket.getLocalAddress());
        sw.sockets.add(topUp);
        sw.features.put("SMS_PORT", "" + sms.getLocalPort());
        sw.features.put("TOPUP_PORT", "" + topUp.getLocalPort());
        sw.serve(sms);
        Thread t = new Thread(this);
        t.setDaemon(true);
        t.start();
    }

    public void handle(Msg m, InetSocketAddress from) throws IOException {
        Switch.User u = sw.users.get(m.target());
        Switch.User caller = sw.caller(m, from);
        switch (m.method()) {
            case "OPTIONS":
                StringBuilder b = new StringBuilder();
                for (Map.Entry<String, String> e : sw.features.entrySet()) {
                    b.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
                sw.reply(m, from, sw.opCode.equals(m.get("Op-Code")) ? new Msg("200 OK").body(b.toString()) : new Msg("404 Not Found"));
                break;
            case "REGISTER":
                if (u == null || u.password == null || !u.password.equals(m.get("Password"))) {
                    sw.reply(m, from, new Msg("403 Forbidden"));
                } else {
                    u.address = "0".equals(m.get("Expires")) ? null : from;
                    sw.reply(m, from, sw.balance("200 OK", u));
                }
                break;
            case "BALANCE":
                sw.reply(m, from, caller != null && caller == u ? sw.balance("200 OK", u) : new Msg("403 Forbidden"));
                break;
            case "SIGNUP":
                if (!m.target().matches("\\+?[0-9]{6,15}") || (u != null && u.password != null)) {
                    sw.reply(m, from, new Msg("403 Forbidden"));
                    break;
                }
                u = new Switch.User(m.target(), null, 0);
                u.pin = String.format("%04d", random.nextInt(10000));
                sw.users.put(u.name, u);
                sw.smsOutbox.add(u.name + ": PIN " + u.pin);
                sw.reply(m, from, new Msg("100 Sms Sent"));
                sw.reply(m, from, new Msg("200 OK").header("Username", u.name).header("Pin", u.pin));
                break;
            case "SIGNUP-CONFIRM":
                if (u != null && u.pin != null && u.pin.equals(m.get("Pin"))) {
                    u.password = u.pin;
                    u.pin = null;
                    sw.reply(m, from, new Msg("200 OK"));
                } else {
                    sw.reply(m, from, new Msg("403 Forbidden"));
                }
                break;
            default:
                if (caller == null) {
                    sw.reply(m, from, new Msg("403 Forbidden"));
                } else if (caller.balance < sw.smsCost) {
                    sw.reply(m, from, new Msg("402 Payment Required"));
                } else {
                    caller.balance -= sw.smsCost;
                    sw.smsOutbox.add(m.target() + ": " + m.body + " (from " + caller.name + ")");
                    sw.reply(m, from, sw.balance("200 Sent", caller));
                }
        }
    }

    public void run() {
        while (!topUp.isClosed()) {
            try (Socket c = topUp.accept()) {
                String[] f = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).readLine().split(" ");
                String reply;
                synchronized (sw) {
                    Switch.User u = f.length == 3 && "TOPUP".equals(f[0]) ? sw.users.get(f[1]) : null;
                    if (u == null || u.password == null || !u.password.equals(f[2])) {
                        reply = "403 Forbidden";
                    } else if (u.credit <= 0) {
                        reply = "409 No top-up credit waiting";
                    } else {
                        u.balance += u.credit;
                        u.credit = 0;
                        reply = "200 " + Switch.money(u.balance);
                    }
                }
                c.getOutputStream().write((reply + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                if (!topUp.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
