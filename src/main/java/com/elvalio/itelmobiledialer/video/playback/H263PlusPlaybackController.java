package com.elvalio.itelmobiledialer.video.playback;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

public class H263PlusPlaybackController extends PlaybackController {

    public H263PlusPlaybackController(VideoPlayer player) throws SocketException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
