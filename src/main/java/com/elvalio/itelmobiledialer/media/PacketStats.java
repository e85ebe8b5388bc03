package com.elvalio.itelmobiledialer.media;

// Received and missing RTP packets, from the 16-bit sequence numbers.
public final class PacketStats {
    static int received = 0;
    static int missing = 0;
    static int lastSequence = -1;

    static synchronized void onPacket(int sequence) {
        int gap = (sequence - lastSequence - 1) & 0xFFFF;
        // A late or repeated packet (a gap past half the range) adds nothing.
        if (lastSequence < 0 || gap < 0x8000) {
            if (lastSequence >= 0) {
                missing += gap;
            }
            lastSequence = sequence;
        }
        received++;
    }

    public static synchronized int getReceivedCount() {
        return received;
    }

    public static synchronized int getMissingCount() {
        return missing;
    }

    public static synchronized void resetMissingCount() {
        missing = 0;
    }

    public static synchronized void resetReceivedCount() {
        received = 0;
    }
}
