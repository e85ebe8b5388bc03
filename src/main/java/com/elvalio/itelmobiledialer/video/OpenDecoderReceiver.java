/*
 * When its broadcast arrives, restarts playback on the player view's current surface, passing true
 * to startPlaying, which, per the class's own note, selects the alternate player.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

// "open_ffmpeg_decoder": restarts playback with the alternate player.
final class OpenDecoderReceiver extends BroadcastReceiver {
    final VideoCallFrameActivity activity;

    OpenDecoderReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.startPlaying(new RenderingSurface(activity.videoPlayerView.getHolder().getSurface()), true);
    }
}
