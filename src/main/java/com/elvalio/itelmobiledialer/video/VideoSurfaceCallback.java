/*
 * Ties playback to the lifetime of the player's surface. A new surface starts playback with the
 * default player (false). A destroyed surface first stops playback on the controller, then stops,
 * releases and drops the player, so that a later surface starts a fresh one.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/**
 * Plays the peer's video while the player surface exists.
 */
final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final VideoCallFrameActivity activity;

    VideoSurfaceCallback(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        activity.startPlaying(new RenderingSurface(holder.getSurface()), false);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (activity.mediaController != null) {
            activity.mediaController.stopPlayback();
        }
        if (activity.videoPlayer != null) {
            activity.videoPlayer.stopPlaying();
            activity.videoPlayer.release();
            activity.videoPlayer = null;
        }
    }
}
