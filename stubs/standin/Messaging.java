package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/*
 * Stands in for the switch's messaging: MESSAGE to a registered user (the recipient's answer goes back to the
 * sender, 404 when offline) or to group:<id> (to each other member); GROUP create|add|remove|leave|rename with
 * Group-Id, Group-Name, Group-Members, by members only, told to the members as NOTIFY (Event = the change,
 * Group-Members all of them, creator first, Affected those added or removed; the added get "create");
 * PUBLISH of presence (unregistering publishes "closed") and SUBSCRIBE to a user, each watcher getting NOTIFY
 * Event presence with Status and the note as body. The picture and file store is HTTP under PICTURE_URL: GET;
 * PUT with a user's Basic credentials of /<user> (own picture), /group:<id> (by members) or /files/...; a new
 * picture is told as NOTIFY Event picture with Picture-Hash (and Group-Id), also to whoever subscribes to the group
 * or watches the user.
 */
final class Messaging implements Switch.Handler, HttpHandler, Closeable {
    static final class Group {
        final String id;
        String name;
        final List<String> members = new ArrayList<>();

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    final Switch sw;
    final Switch.Handler accounts;
    final HttpServer http;
    final Map<String, byte[]> store = new HashMap<>();
    final Map<String, Group> groups = new HashMap<>();
    final Map<String, String[]> presence = new HashMap<>();
    final Map<String, Set<String>> watchers = new HashMap<>();

    Messaging(Switch sw) throws IOException {
        this.sw = sw;
        accounts = sw.handlers.get("REGISTER");
        for (String method : new String[] {"REGISTER", "MESSAGE", "GROUP", "PUBLISH", "SUBSCRIBE"}) {
            sw.on(method, this);
        }
        http = HttpServer.create(new InetSocketAddress(sw.socket.getLocalAddress(), 0), 0);
        http.createContext("/", this);
        http.start();
        sw.sockets.add(this);
        sw.features.put("PICTURE_URL", "http://" + sw.socket.getLocalAddress().getHostAddress() + ":" + http.getAddress().getPort());
    }

    public void close() {
        http.stop(0);
    }

    public void handle(final Msg m, final InetSocketAddress from) throws IOException {
        if (from == null || m.isResponse()) {
            return;
        }
        String target = m.target();
        if ("REGISTER".equals(m.method())) {
            accounts.handle(m, from);
            if ("0".equals(m.get("Expires")) && sw.users.containsKey(target) && sw.users.get(target).address == null) {
                publish(target, "closed", "");
            }
            return;
        }
        Switch.User u = sw.caller(m, from);
        Switch.User to = sw.users.get(target);
        Group g = groups.get(target.startsWith("group:") ? target.substring(6) : m.get("Group-Id"));
        boolean member = g != null && u != null && g.members.contains(u.name);
        if (u == null || (target.startsWith("group:") || "GROUP".equals(m.method()) && !"create".equals(target)) && !member) {
            sw.reply(m, from, new Msg("403 Forbidden"));
        } else if ("GROUP".equals(m.method())) {
            group(m, from, u, g);
        } else if ("PUBLISH".equals(m.method())) {
            publish(u.name, m.get("Status"), m.body);
            sw.reply(m, from, new Msg("200 OK"));
        } else if ("SUBSCRIBE".equals(m.method()) && g != null) {
            sw.reply(m, from, new Msg("200 OK"));
            picture(g, Collections.singletonList(u.name), u.name);
        } else if ("SUBSCRIBE".equals(m.method()) && to != null) {
            if (!watchers.containsKey(target)) {
                watchers.put(target, new HashSet<String>());
            }
            watchers.get(target).add(u.name);
            sw.reply(m, from, new Msg("200 OK"));
            String[] p = presence.containsKey(target) ? presence.get(target) : new String[] {"closed", ""};
            send("NOTIFY", Collections.singletonList(u.name), target, p[1], "Event", "presence", "Status", p[0]);
        } else if ("MESSAGE".equals(m.method()) && g != null) {
            List<String> others = new ArrayList<>(g.members);
            others.remove(u.name);
            send("MESSAGE", others, u.name, m.body, "Call-ID", m.get("Call-ID"), "Group-Id", g.id, "Group-Name", g.name,
                    "Group-Members", String.join(";", g.members));
            sw.reply(m, from, new Msg("200 OK"));
        } else if (to == null || to.address == null) {
            sw.reply(m, from, new Msg("404 Not Found"));
        } else if ("MESSAGE".equals(m.method())) {
            sw.request(new Msg("MESSAGE " + target).header("Call-ID", m.get("Call-ID")).header("From", u.name).body(m.body),
                    to.address, new Switch.Handler() {
                        public void handle(Msg r, InetSocketAddress a) throws IOException {
                            sw.reply(m, from, new Msg(a == null ? "408 Request Timeout" : r.first));
                        }
                    });
        }
    }

    void group(Msg m, InetSocketAddress from, Switch.User u, Group g) throws IOException {
        String op = m.target();
        List<String> named = new ArrayList<>();
        for (String n : m.get("Group-Members").split(";")) {
            if (sw.users.containsKey(n)) {
                named.add(n);
            }
        }
        if ("create".equals(op)) {
            g = new Group("g" + (groups.size() + 1), m.get("Group-Name"));
            g.members.add(u.name);
            groups.put(g.id, g);
        } else if ("leave".equals(op)) {
            named = Collections.singletonList(u.name);
        } else if ("rename".equals(op)) {
            g.name = m.get("Group-Name");
        } else if (!"add".equals(op) && !"remove".equals(op)) {
            sw.reply(m, from, new Msg("400 Bad Request"));
            return;
        }
        List<String> before = new ArrayList<>(g.members);
        List<String> affected = new ArrayList<>();
        for (String n : "rename".equals(op) ? Collections.<String>emptyList() : named) {
            if (op.equals("create") || op.equals("add") ? !g.members.contains(n) && g.members.add(n) : g.members.remove(n)) {
                affected.add(n);
            }
        }
        sw.reply(m, from, new Msg("200 OK").header("Group-Id", g.id));
        String[] about = {"Group-Id", g.id, "Group-Name", g.name, "Group-Members", String.join(";", g.members),
                "Affected", String.join(";", affected)};
        if ("add".equals(op)) {
            send("NOTIFY", affected, u.name, "", with(about, "Event", "create"));
        }
        send("NOTIFY", "create".equals(op) ? g.members : before, u.name, "", with(about, "Event", op));
    }

    static String[] with(String[] headers, String name, String value) {
        String[] all = Arrays.copyOf(headers, headers.length + 2);
        all[headers.length] = name;
        all[headers.length + 1] = value;
        return all;
    }

    void publish(String user, String status, String note) {
        presence.put(user, new String[] {status, note});
        if (watchers.containsKey(user)) {
            send("NOTIFY", watchers.get(user), user, note, "Event", "presence", "Status", status);
        }
    }

    void picture(Group g, Collection<String> to, String from) {
        if (store.containsKey("group:" + g.id)) {
            send("NOTIFY", to, from, "", "Event", "picture", "Group-Id", g.id, "Picture-Hash", hash(store.get("group:" + g.id)));
        }
    }

    static String hash(byte[] data) {
        return Integer.toHexString(Arrays.hashCode(data));
    }

    // A request of the switch's own to each registered one of names; headers are name, value pairs.
    void send(String method, Collection<String> names, String from, String body, String... headers) {
        for (String name : names) {
            Switch.User to = sw.users.get(name);
            if (to != null && to.address != null) {
                Msg r = new Msg(method + " " + name).header("Call-ID", UUID.randomUUID().toString()).header("From", from).body(body);
                for (int i = 0; i < headers.length; i += 2) {
                    r.header(headers[i], headers[i + 1]);
                }
                sw.request(r, to.address, this);
            }
        }
    }

    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(1);
        byte[] data = x.getRequestBody().readAllBytes();
        int code = 201;
        synchronized (sw) {
            if ("GET".equals(x.getRequestMethod())) {
                data = store.get(path);
                code = data == null ? 404 : 200;
            } else {
                Switch.User u = user(x.getRequestHeaders().getFirst("Authorization"));
                Group g = path.startsWith("group:") ? groups.get(path.substring(6)) : null;
                if (u == null) {
                    code = 401;
                } else if (!path.startsWith("files/") && !path.equals(u.name) && (g == null || !g.members.contains(u.name))) {
                    code = 403;
                } else {
                    store.put(path, data);
                    if (g != null) {
                        picture(g, g.members, u.name);
                    } else if (path.equals(u.name)) {
                        Set<String> to = new HashSet<>(watchers.containsKey(u.name) ? watchers.get(u.name) : Collections.<String>emptySet());
                        to.add(u.name);
                        send("NOTIFY", to, u.name, "", "Event", "picture", "Picture-Hash", hash(data));
                    }
                }
                data = null;
            }
        }
        x.sendResponseHeaders(code, data == null ? -1 : data.length);
        if (data != null) {
            x.getResponseBody().write(data);
        }
        x.close();
    }

    // The user whose name and password the Basic credentials carry.
    Switch.User user(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String[] f = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        Switch.User u = sw.users.get(f[0]);
        return u != null && f.length == 2 && f[1].equals(u.password) ? u : null;
    }
}
