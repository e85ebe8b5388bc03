package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.encoding.Encoder;

/**
 * The camera of a video call: opens it (1 = front, 0 = back), shows the preview and hands the
 * preview frames to the encoder.
 */
public class CameraController {

    public CameraController(Context context) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static boolean isOpen() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static boolean hasCamera(int facing) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean openCamera(int facing, int orientation) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean setupCamera(int width, int height) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setEncoder(Encoder encoder) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void startPreview() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void stopPreview() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void updateRotation(int rotation, int width, int height) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void switchCamera(int width, int height, int orientation) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
