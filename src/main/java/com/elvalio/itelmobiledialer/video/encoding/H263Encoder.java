package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

public class H263Encoder extends Encoder {

    public H263Encoder(int width, int height, VideoCallFrameActivity activity) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
