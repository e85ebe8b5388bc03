package com.elvalio.itelmobiledialer.video.utility;

/**
 * Converts the camera's frames to the encoder's colour format and rotation.
 */
public class ColorFormatAndRotationHandler {

    public static void configure(int height, int width) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
