/*
 * Builds, writes and parses the text messages exchanged with the switch, UTF-8 encoded with LF
 * line ends. Builders chain header and body; the first line tells a request from a response, and
 * its first word is the method or the status code. Headers are written in the order they were
 * added.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// A switch message: "METHOD target" or "code reason", "Name: value" headers, a blank line, a body.
public final class SipMessage {
    static final Charset UTF8 = Charset.forName("UTF-8");
    final String first;
    final LinkedHashMap headers = new LinkedHashMap();
    String body = "";

    public SipMessage(String first) {
        this.first = first;
    }

    public SipMessage header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public SipMessage body(String body) {
        this.body = body;
        return this;
    }

    public String get(String name) {
        return (String) headers.get(name);
    }

    public boolean isResponse() {
        return Character.isDigit(first.charAt(0));
    }

    public String method() {
        return first.split(" ", 2)[0];
    }

    /**
     * Only valid on a response; a request's method is not a number and throws
     * NumberFormatException.
     */
    public int code() {
        return Integer.parseInt(method());
    }

    public String reason() {
        String[] parts = first.split(" ", 2);
        return parts.length > 1 ? parts[1] : "";
    }

    /**
     * Shared by a request and its responses, such as "abc 7 INVITE"; pending and answered are
     * keyed by it.
     */
    String key() {
        return get("Call-ID") + " " + get("CSeq");
    }

    // Bodies are key=value lines; a missing key reads as "".
    public String value(String key) {
        for (String line : body.split("\n")) {
            // The "=" in the prefix keeps VOIP from matching a VOIP_X line; trim drops spaces and
            // a trailing carriage return.
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1).trim();
            }
        }
        return "";
    }

    public int intValue(String key) {
        String v = value(key);
        return v.length() == 0 ? 0 : Integer.parseInt(v);
    }

    byte[] toBytes() {
        StringBuilder b = new StringBuilder(first).append('\n');
        for (Iterator i = headers.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            b.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        return b.append('\n').append(body).toString().getBytes(UTF8);
    }

    /**
     * Headers end at the first blank line; lines without a colon, or starting with one, are
     * skipped, and text with no blank line gets an empty body.
     */
    static SipMessage parse(byte[] data, int length) {
        String text = new String(data, 0, length, UTF8);
        int end = text.indexOf("\n\n");
        String[] lines = (end < 0 ? text : text.substring(0, end)).split("\n");
        SipMessage m = new SipMessage(lines[0].trim());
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
