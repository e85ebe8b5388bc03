package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.io.IOException;

// H.263-1998 (codec type 2631998).
public class H263Encoder extends Encoder {

    public H263Encoder(int width, int height, VideoCallFrameActivity activity) throws IOException {
        super("video/3gpp", 97, width, height, activity);
    }

    // RFC 4629: the P bit of the first datagram stands for the picture start code's two zero bytes.
    @Override
    void packetize(byte[] data, int length, boolean last) throws IOException {
        int p = length > 2 && data[0] == 0 && data[1] == 0 ? 2 : 0;
        for (int header = p == 2 ? 0x0400 : 0; p < length; header = 0) {
            int n = Math.min(MTU, length - p);
            send(header, 2, data, p, n, last && p + n == length);
            p += n;
        }
    }
}
