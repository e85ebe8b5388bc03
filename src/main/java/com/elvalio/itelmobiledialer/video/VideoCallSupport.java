package com.elvalio.itelmobiledialer.video;

import android.content.SharedPreferences;
import android.hardware.Camera;

/**
 * Whether this device can make video calls; set by DialerService at start.
 */
public final class VideoCallSupport {
    public static boolean enabled = false;

    public static boolean isSupported() {
        return Camera.getNumberOfCameras() > 0;
    }

    // The video settings ("video_bitrate") are read from these preferences by
    // VideoCallFrameActivity when a call starts, so nothing is kept here.
    public static void loadSettings(SharedPreferences preferences) {
    }
}
