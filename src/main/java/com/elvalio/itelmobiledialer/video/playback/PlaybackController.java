package com.elvalio.itelmobiledialer.video.playback;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.util.Arrays;

/**
 * Gathers the peer's RTP datagrams of one payload type into frames for a VideoPlayer. The call's
 * media socket is read by MediaManager, which passes on every datagram that is not audio.
 */
public abstract class PlaybackController {
    static volatile PlaybackController current;
    final VideoPlayer player;
    final int payloadType;
    byte[] frame = new byte[65536];
    int length;

    PlaybackController(VideoPlayer player, int payloadType) {
        this.player = player;
        this.payloadType = payloadType;
    }

    public static void receive(byte[] packet, int size) {
        PlaybackController c = current;
        if (c != null) {
            c.onPacket(packet, size);
        }
    }

    public void start() {
        current = this;
    }

    public void stopPlayback() {
        current = null;
    }

    // A marked datagram ends the frame.
    final synchronized void onPacket(byte[] packet, int size) {
        if ((packet[1] & 0x7F) == payloadType) {
            depacketize(packet, 12, size);
            if ((packet[1] & 0x80) != 0) {
                long timestamp = (packet[4] & 0xFFL) << 24 | (packet[5] & 0xFF) << 16 | (packet[6] & 0xFF) << 8 | packet[7] & 0xFF;
                player.play(frame, length, timestamp * 100 / 9);
                length = 0;
            }
        }
    }

    // Appends the payload at packet[offset..size), without the codec's payload header, to the frame.
    abstract void depacketize(byte[] packet, int offset, int size);

    final void append(byte[] data, int offset, int n) {
        if (length + n > frame.length) {
            frame = Arrays.copyOf(frame, 2 * (length + n));
        }
        System.arraycopy(data, offset, frame, length, n);
        length += n;
    }
}
