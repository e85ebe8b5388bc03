package com.elvalio.itelmobiledialer.video.playback;

/**
 * Receives the peer's video packets and feeds them to a VideoPlayer.
 */
public abstract class PlaybackController {

    public void start() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void stopPlayback() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
