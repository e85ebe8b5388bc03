/*
 * On a new thread, opens a TCP socket to host and port, writes one "TOPUP user password" line,
 * reads one reply line and hands its text to the provider as a balance or a toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

// Asks the switch's top-up port to credit the account: one line out, "200 <balance>" or "<code> <reason>" back.
public final class TopUpClient implements Runnable {
    final String user;
    final String password;
    final String host;
    final int port;

    TopUpClient(String user, String password, String host, int port) {
        this.user = user;
        this.password = password;
        this.host = host;
        this.port = port;
    }

    public static void requestTopUp(String user, String password, String host, int port) {
        // Each request gets its own thread, so the blocking socket calls never run on the caller's
        // thread.
        new Thread(new TopUpClient(user, password, host, port)).start();
    }

    public void run() {
        try {
            Socket socket = new Socket(host, port);
            try {
                socket.getOutputStream().write(("TOPUP " + user + " " + password + "\n").getBytes("UTF-8"));
                String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                // The first four characters are the code and a space: "200 12.50" shows balance
                // 12.50, and "403 Denied" toasts Denied.
                if (reply.startsWith("200 ")) {
                    SIPProvider.getInstance().showBalance(reply.substring(4));
                } else {
                    SIPProvider.getInstance().toast(reply.substring(4));
                }
            } finally {
                // Closed in finally, so the socket is released even when the write or the read
                // fails.
                socket.close();
            }
        } catch (IOException e) {
            // I/O failures are only logged; the user sees nothing.
            Log.e("TopUpClient", "top-up", e);
        }
    }
}
