package com.elvalio.itelmobiledialer.video.playback;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

// H.263-1998 (codec type 2631998).
public class H263PlusPlaybackController extends PlaybackController {

    public H263PlusPlaybackController(VideoPlayer player) throws SocketException {
        super(player, 97);
    }

    // RFC 4629: the P bit stands for two zero bytes; V and PLEN add header bytes to skip.
    @Override
    void depacketize(byte[] p, int o, int size) {
        if ((p[o] & 0x04) != 0) {
            append(new byte[2], 0, 2);
        }
        int header = 2 + (p[o] & 0x02) / 2 + ((p[o] & 1) << 5 | (p[o + 1] & 0xFF) >> 3);
        append(p, o + header, size - o - header);
    }
}
