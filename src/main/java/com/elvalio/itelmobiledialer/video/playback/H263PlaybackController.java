package com.elvalio.itelmobiledialer.video.playback;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

public class H263PlaybackController extends PlaybackController {

    public H263PlaybackController(VideoPlayer player) throws SocketException {
        super(player, 34);
    }

    // RFC 2190: a payload header of 4, 8 or 12 bytes (modes A, B, C) before the bit stream.
    @Override
    void depacketize(byte[] p, int o, int size) {
        int header = (p[o] & 0x80) == 0 ? 4 : (p[o] & 0x40) == 0 ? 8 : 12;
        append(p, o + header, size - o - header);
    }
}
