package com.elvalio.itelmobiledialer.video.player;

/**
 * Decodes video frames onto a RenderingSurface.
 */
public abstract class VideoPlayer {

    public void setVideoSize(int width, int height) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setSurface(RenderingSurface surface) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void stopPlaying() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void release() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
