/*
 * run picks the direction from url. When url is given, it GETs that url into the local file and
 * reports at once. When url is null, it PUTs the file to a target built from the picture base URL
 * with the service's username and password, then sends a MESSAGE that links to it, and onResponse
 * reports once the switch answers. status always hands 200 or 404 to the service's updateStatus,
 * keyed by group id or number.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.elvalio.itelmobiledialer.data.MessageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// One message on its way: the upload (url null) or download of its file under the picture URL, and the
// answer to its MESSAGE; each ends in the message's delivery status.
public final class Transfer implements Runnable, ResponseListener {
    final SIPProvider provider;
    final MessageItem message;
    final String url;

    Transfer(SIPProvider provider, MessageItem message, String url) {
        this.provider = provider;
        this.message = message;
        this.url = url;
    }

    public void run() {
        // The first seven characters of content are dropped and the rest is used as the local file
        // path.
        File file = new File(message.content.substring(7));
        // For example, callId abc and file my pic.jpg give <base>/files/abc-my%20pic.jpg, so equal
        // file names from different messages get different targets.
        String target = provider.profilePictureBaseUrl + "/files/" + message.callId + "-" + Uri.encode(file.getName());
        if (url != null) {
            status(http(url, file, null, null) ? 200 : 404);
        } else if (http(target, file, provider.service.getUsername(), provider.service.getPassword())) {
            // No status is set here; it comes from onResponse when the MESSAGE is answered.
            send("[file]:" + target);
        } else {
            status(404);
        }
    }

    void send(String text) {
        // A non-empty groupId sends to "group:<groupId>"; an empty one sends straight to the
        // number.
        String to = message.groupId.length() == 0 ? message.number : "group:" + message.groupId;
        provider.send(provider.request("MESSAGE", to, message.callId).body(text), provider.switchAddress, this);
    }

    public void onResponse(SipMessage request, SipMessage response) {
        // A null response, meaning no answer, counts as failure, like any code other than 200.
        status(response != null && response.code() == 200 ? 200 : 404);
    }

    void status(int status) {
        provider.service.updateStatus(message.groupId.length() == 0 ? message.number : message.groupId, status, message.content);
    }

    // A PUT of file with the user's credentials, or without a user a GET into file; true when it is done.
    public static boolean http(String url, File file, String user, String password) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (user != null) {
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
                copy(new FileInputStream(file), connection.getOutputStream());
            }
            // Any 2xx passes: 201/100 is 2, while 404/100 is 4 and fails.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            if (user == null) {
                // A GET body is written to the file only after a 2xx answer, so an error reply
                // never overwrites the file.
                copy(connection.getInputStream(), new FileOutputStream(file));
            }
            return true;
        } catch (IOException e) {
            Log.d("Transfer", url + ": " + e);
            return false;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop; both streams are closed
        // afterwards, so callers hand over streams they no longer need.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }
}
