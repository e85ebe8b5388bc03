package com.elvalio.itelmobiledialer.video.playback;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

public class H263PlaybackController extends PlaybackController {

    public H263PlaybackController(VideoPlayer player) throws SocketException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
