package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stands in for the operator's mobile-money server: HTTP on the switch's host,
 * announced as MONEY_URL in the switch's features. It shares the switch's users: every POST carries
 * username and password (403 otherwise), a transfer costs amount + MONEY_FEE (+ SMS_COST with a
 * notification number, texted to it), is taken from the balance and refused over it, and is kept for
 * the user's report. Switch config lines: MONEY_CURRENCY=USD, MONEY_FEE=0.10,
 * MONEY_<country code>=<name>|<transaction type>:<account type>,<account type>|...
 */
final class Money implements HttpHandler, Closeable {
    final Switch sw;
    final HttpServer server;
    final Map<String, String[]> countries = new LinkedHashMap<>();
    final Map<String, List<String>> reports = new HashMap<>();
    String currency = "";
    double fee;

    Money(Switch sw) throws IOException {
        this.sw = sw;
        for (Iterator<Map.Entry<String, String>> i = sw.features.entrySet().iterator(); i.hasNext();) {
            Map.Entry<String, String> e = i.next();
            if (e.getKey().equals("MONEY_CURRENCY")) {
                currency = e.getValue();
            } else if (e.getKey().equals("MONEY_FEE")) {
                fee = Double.parseDouble(e.getValue());
            } else if (e.getKey().startsWith("MONEY_")) {
                countries.put(e.getKey().substring(6), e.getValue().split("\\|"));
            } else {
                continue;
            }
            i.remove();
        }
        server = HttpServer.create(new InetSocketAddress(sw.socket.getLocalAddress(), 0), 10);
        server.createContext("/money/", this);
        server.start();
        sw.sockets.add(this);
        sw.features.put("MONEY_URL", "http://" + sw.socket.getLocalAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/money");
    }

    public void close() {
        server.stop(0);
    }

    public void handle(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String reply;
        int status;
        synchronized (sw) {
            Switch.User u = sw.users.get(p.get("username"));
            if (u == null || u.password == null || !u.password.equals(p.get("password"))) {
                status = 403;
                reply = "{\"ok\":false}";
            } else {
                reply = answer(x.getRequestURI().getPath().substring(7), u, p);
                status = reply == null ? 404 : 200;
            }
        }
        byte[] b = (reply == null ? "{}" : reply).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    String answer(String endpoint, Switch.User u, Map<String, String> p) {
        if (!reports.containsKey(u.name)) {
            reports.put(u.name, new ArrayList<String>());
        }
        List<String> report = reports.get(u.name);
        String[] country = countries.get(p.get("country"));
        switch (endpoint) {
            case "login":
                return "{\"ok\":true,\"currency\":" + q(currency) + "}";
            case "countries":
                List<String> list = new ArrayList<>();
                for (Map.Entry<String, String[]> e : countries.entrySet()) {
                    list.add("{\"code\":" + Integer.parseInt(e.getKey()) + ",\"name\":" + q(e.getValue()[0]) + "}");
                }
                return list.toString();
            case "services":
                List<String> types = new ArrayList<>();
                List<String> accounts = new ArrayList<>();
                for (int i = 1; country != null && i < country.length; i++) {
                    String[] f = country[i].split(":", 2);
                    types.add(q(f[0]));
                    List<String> a = new ArrayList<>();
                    for (String t : f.length > 1 ? f[1].split(",") : new String[0]) {
                        a.add(q(t));
                    }
                    accounts.add(a.toString());
                }
                return "{\"serviceTypes\":" + types + ",\"accountTypes\":" + accounts + "}";
            case "report":
                List<String> lines = new ArrayList<>();
                for (String line : report) {
                    lines.add(q(line));
                }
                return lines.toString();
            case "cost":
            case "transfer":
                double amount;
                try {
                    amount = Double.parseDouble(p.get("amount"));
                } catch (RuntimeException e) {
                    amount = 0;
                }
                String error = !(amount > 0) ? "Invalid amount" : p.get("number").isEmpty() ? "No number"
                        : country == null || !offers(country, p.get("transactionType"), p.get("accountType")) ? "Not offered" : null;
                if (error != null) {
                    return endpoint.equals("cost") ? "{\"totalCost\":\"\",\"smsCost\":\"\",\"message\":" + q(error) + "}"
                            : "{\"ok\":false,\"message\":" + q(error) + "}";
                }
                String notify = p.get("notificationNumber");
                double sms = notify.isEmpty() ? 0 : sw.smsCost;
                double total = amount + fee + sms;
                String what = Switch.money(amount) + " " + currency + " to " + p.get("number") + " in " + country[0] + " by "
                        + p.get("transactionType") + " (" + p.get("accountType") + ")";
                if (endpoint.equals("cost")) {
                    return "{\"totalCost\":" + q(Switch.money(total)) + ",\"smsCost\":" + q(Switch.money(sms))
                            + ",\"message\":" + q("Send " + what + ", fee " + Switch.money(fee)) + "}";
                }
                if (total > u.balance) {
                    return "{\"ok\":false,\"message\":" + q("Refused: the balance " + Switch.money(u.balance) + " is less than "
                            + Switch.money(total)) + "}";
                }
                u.balance -= total;
                report.add(new Date() + ": " + what + ", cost " + Switch.money(total));
                if (!notify.isEmpty()) {
                    sw.smsOutbox.add(notify + ": " + u.name + " sent " + what);
                }
                return "{\"ok\":true,\"message\":" + q("Sent " + what + ". Balance: " + Switch.money(u.balance)) + "}";
            default:
                return null;
        }
    }

    static boolean offers(String[] country, String type, String account) {
        for (int i = 1; i < country.length; i++) {
            String[] f = country[i].split(":", 2);
            if (f[0].equals(type) && f.length > 1 && Arrays.asList(f[1].split(",")).contains(account)) {
                return true;
            }
        }
        return false;
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
