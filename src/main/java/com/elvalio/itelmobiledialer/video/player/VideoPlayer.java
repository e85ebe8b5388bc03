/*
 * Each whole frame from a playback controller goes through play. play creates and starts the
 * decoder on the first frame, queues the frame, and renders every output buffer ready so far to
 * the surface. setVideoSize and setSurface must therefore be called before the first frame,
 * because later calls never reach a decoder that is already running. play, stopPlaying and release
 * share one lock. Any decoding exception stops the player for good and calls the subclass's failed
 * hook. Calling stopPlaying and then release ends the player.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the peer's frames with MediaCodec onto a RenderingSurface.
 */
public abstract class VideoPlayer {
    final String mime;
    final VideoCallFrameActivity activity;
    MediaCodec decoder;
    Surface surface;
    int width, height;
    boolean stopped;

    VideoPlayer(int codec, VideoCallFrameActivity activity) {
        // 264 selects H.264; any other value selects H.263.
        mime = codec == 264 ? "video/avc" : "video/3gpp";
        this.activity = activity;
    }

    abstract MediaCodec createDecoder() throws IOException;

    // Called when decoding fails; the player has stopped.
    void failed() {
    }

    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSurface(RenderingSurface surface) {
        this.surface = surface.surface;
    }

    // One whole frame from the playback controller.
    public synchronized void play(byte[] frame, int length, long timeUs) {
        if (stopped) {
            return;
        }
        try {
            if (decoder == null) {
                decoder = createDecoder();
                decoder.configure(MediaFormat.createVideoFormat(mime, width, height), surface, null, 0);
                decoder.start();
            }
            // Waits up to 10 ms for an input buffer; if none comes, the frame is dropped but ready
            // output is still drained.
            int i = decoder.dequeueInputBuffer(10000);
            if (i >= 0) {
                ByteBuffer input = decoder.getInputBuffers()[i];
                input.clear();
                input.put(frame, 0, length);
                decoder.queueInputBuffer(i, 0, length, timeUs, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Drains until nothing more is ready; negative status codes other than try-again are
            // skipped, and true renders each buffer to the surface.
            for (int o; (o = decoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER; ) {
                if (o >= 0) {
                    decoder.releaseOutputBuffer(o, true);
                }
            }
        } catch (Exception e) {
            Log.e("VideoPlayer", mime, e);
            stopped = true;
            failed();
        }
    }

    public synchronized void stopPlaying() {
        // Set even when there is no decoder, so a late frame cannot create one.
        stopped = true;
        if (decoder != null) {
            decoder.stop();
        }
    }

    public synchronized void release() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }
}
