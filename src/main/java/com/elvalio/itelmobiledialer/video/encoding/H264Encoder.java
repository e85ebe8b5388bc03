package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

public class H264Encoder extends Encoder {

    public H264Encoder(int width, int height, VideoCallFrameActivity activity) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
