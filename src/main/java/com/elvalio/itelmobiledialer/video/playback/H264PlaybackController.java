package com.elvalio.itelmobiledialer.video.playback;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

public class H264PlaybackController extends PlaybackController {

    public H264PlaybackController(VideoPlayer player) throws SocketException {
        super(player, 96);
    }

    // RFC 6184: single NAL unit datagrams and FU-A fragments back into an Annex B access unit.
    @Override
    void depacketize(byte[] p, int o, int size) {
        if ((p[o] & 0x1F) != 28) {
            append(new byte[] {0, 0, 0, 1}, 0, 4);
            append(p, o, size - o);
            return;
        }
        if ((p[o + 1] & 0x80) != 0) {
            append(new byte[] {0, 0, 0, 1, (byte) (p[o] & 0xE0 | p[o + 1] & 0x1F)}, 0, 5);
        }
        append(p, o + 2, size - o - 2);
    }
}
