package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

public class StandardVideoPlayer extends VideoPlayer {

    public StandardVideoPlayer(int codec, VideoCallFrameActivity activity) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
