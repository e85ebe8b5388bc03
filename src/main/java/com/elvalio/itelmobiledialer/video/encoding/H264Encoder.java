/*
 * Sends H.264 frames as payload type 96. The encoder's Annex B output is split at each 00 00 01
 * start code, and each NAL unit is sent whole or as FU-A fragments.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.io.IOException;

public class H264Encoder extends Encoder {

    public H264Encoder(int width, int height, VideoCallFrameActivity activity) throws IOException {
        super("video/avc", 96, width, height, activity);
    }

    // RFC 6184: each NAL unit of the Annex B stream in a datagram of its own, or in FU-A fragments.
    @Override
    void packetize(byte[] data, int length, boolean last) throws IOException {
        int start = -1;
        for (int i = 0; i <= length; ) {
            // Reaching length flushes the final NAL unit; the extra zero of a four-byte start code
            // is trimmed below as a trailing zero of the unit before it.
            if (i == length || i + 2 < length && data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                int end = i;
                while (start >= 0 && end > start && data[end - 1] == 0) {
                    end--;
                }
                if (start >= 0 && end > start) {
                    // Bytes before the first start code, while start is still -1, are never sent.
                    nal(data, start, end, last && i == length);
                }
                start = i += 3;
            } else {
                i++;
            }
        }
    }

    void nal(byte[] data, int start, int end, boolean marker) throws IOException {
        if (end - start <= MTU) {
            send(0, 0, data, start, end - start, marker);
            return;
        }
        // The FU indicator keeps the NAL header's F and NRI bits with type 28. The header byte
        // itself is not sent, and its type goes into each FU header, so a 2501-byte unit sends its
        // other 2500 bytes as 1200, 1200 and 100.
        int indicator = data[start] & 0xE0 | 28;
        for (int p = start + 1; p < end; p += MTU) {
            int n = Math.min(MTU, end - p);
            int fu = data[start] & 0x1F | (p == start + 1 ? 0x80 : 0) | (p + n == end ? 0x40 : 0);
            send(indicator << 8 | fu, 2, data, p, n, marker && p + n == end);
        }
    }
}
