package standin;

import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

// A message of the switch protocol, as the switch stand-in reads and writes it:
// "METHOD target" or "code reason", "Name: value" headers, a blank line, a body of key=value lines.
public final class Msg {
    public final String first;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public String body = "";
    DatagramSocket socket;

    public Msg(String first) {
        this.first = first;
    }

    public Msg header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Msg body(String body) {
        this.body = body;
        return this;
    }

    public String get(String name) {
        return headers.get(name);
    }

    public boolean isResponse() {
        return Character.isDigit(first.charAt(0));
    }

    public String method() {
        return first.split(" ", 2)[0];
    }

    public int code() {
        return Integer.parseInt(method());
    }

    // The request's target, or the response's reason.
    public String target() {
        String[] parts = first.split(" ", 2);
        return parts.length > 1 ? parts[1] : "";
    }

    public String key() {
        return get("Call-ID") + " " + get("CSeq");
    }

    public String value(String key) {
        for (String line : body.split("\n")) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1).trim();
            }
        }
        return "";
    }

    public int intValue(String key) {
        String v = value(key);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    byte[] bytes() {
        StringBuilder b = new StringBuilder(first).append('\n');
        for (Map.Entry<String, String> e : headers.entrySet()) {
            b.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        return b.append('\n').append(body).toString().getBytes(StandardCharsets.UTF_8);
    }

    static Msg parse(byte[] data, int length) {
        String text = new String(data, 0, length, StandardCharsets.UTF_8);
        int end = text.indexOf("\n\n");
        String[] lines = (end < 0 ? text : text.substring(0, end)).split("\n");
        Msg m = new Msg(lines[0].trim());
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                m.header(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        if (end >= 0) {
            m.body = text.substring(end + 2);
        }
        return m;
    }
}
