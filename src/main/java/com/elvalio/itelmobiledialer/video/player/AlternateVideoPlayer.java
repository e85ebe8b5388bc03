/*
 * Creates the first decoder, in the platform's codec list order, that is not an encoder, has a
 * name starting with "OMX.google." or "c2.android." and supports the player's mime type. If none
 * is found, it falls back to the device's default decoder for that type.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.io.IOException;
import java.util.Arrays;

// The platform's software decoder, for when the default one fails.
public class AlternateVideoPlayer extends VideoPlayer {

    public AlternateVideoPlayer(int codec, VideoCallFrameActivity activity) {
        super(codec, activity);
    }

    @Override
    MediaCodec createDecoder() throws IOException {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            String name = info.getName();
            if (!info.isEncoder() && (name.startsWith("OMX.google.") || name.startsWith("c2.android."))
                    && Arrays.asList(info.getSupportedTypes()).contains(mime)) {
                return MediaCodec.createByCodecName(name);
            }
        }
        return MediaCodec.createDecoderByType(mime);
    }
}
