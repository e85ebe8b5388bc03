package com.elvalio.itelmobiledialer.media;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

final class MediaThread extends Thread {
    final MediaManager manager;
    final DatagramSocket socket;
    final InetSocketAddress relay;

    // With a relay address it captures and sends, without one it receives and plays.
    MediaThread(MediaManager manager, DatagramSocket socket, InetSocketAddress relay) {
        this.manager = manager;
        this.socket = socket;
        this.relay = relay;
    }

    @Override
    public void run() {
        if (relay != null) {
            manager.capture(socket, relay);
        } else {
            manager.play(socket);
        }
    }
}
