package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

public class AlternateVideoPlayer extends VideoPlayer {

    public AlternateVideoPlayer(int codec, VideoCallFrameActivity activity) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
