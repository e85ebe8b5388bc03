/*
 * Decodes with the device's default decoder for the mime type. play calls failed once, after
 * marking the player stopped, and failed broadcasts through the activity so that playback can
 * restart with another player.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.media.MediaCodec;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.io.IOException;

// The device's default decoder; when it fails, playback restarts with the AlternateVideoPlayer.
public class StandardVideoPlayer extends VideoPlayer {

    public StandardVideoPlayer(int codec, VideoCallFrameActivity activity) {
        super(codec, activity);
    }

    @Override
    MediaCodec createDecoder() throws IOException {
        return MediaCodec.createDecoderByType(mime);
    }

    @Override
    void failed() {
        VideoCallFrameActivity.sendOpenDecoderBroadcast(activity);
    }
}
