package com.elvalio.itelmobiledialer.video.encoding;

/**
 * Encodes the camera's frames and sends them through the switch's relay.
 */
public abstract class Encoder {

    public void setStartTime(long startMicros) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void startEncoding() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void stopEncoding() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void release() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
