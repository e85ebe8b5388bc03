package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.io.IOException;

/**
 * The camera of a video call: opens it (1 = front, 0 = back), shows the preview and hands the
 * preview frames to the encoder.
 */
public class CameraController implements Camera.PreviewCallback {
    static Camera camera;
    int facing;
    SurfaceHolder holder;
    Encoder encoder;

    public CameraController(Context context) {
    }

    public static boolean isOpen() {
        return camera != null;
    }

    public static boolean hasCamera(int facing) {
        return id(facing) >= 0;
    }

    static int id(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    // The turn that shows the picture upright on a screen turned by degrees: for the preview, or
    // for the frames sent (the front camera's preview is mirrored).
    int turn(int degrees, boolean preview) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id(facing), info);
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int r = (info.orientation + degrees) % 360;
            return preview ? (360 - r) % 360 : r;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public boolean openCamera(int facing, int orientation) {
        try {
            camera = Camera.open(id(facing));
            this.facing = facing;
            int degrees = orientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 0;
            ColorFormatAndRotationHandler.rotation = turn(degrees, false);
            camera.setDisplayOrientation(turn(degrees, true));
            return true;
        } catch (RuntimeException e) {
            Log.e("CameraController", "open", e);
            return false;
        }
    }

    public boolean setupCamera(int width, int height) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
            camera.setPreviewCallbackWithBuffer(this);
            return true;
        } catch (RuntimeException e) {
            Log.e("CameraController", "setup", e);
            return false;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (encoder != null) {
            encoder.encode(data);
        }
        camera.addCallbackBuffer(data);
    }

    public void setEncoder(Encoder encoder) {
        this.encoder = encoder;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        this.holder = holder;
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("CameraController", "display", e);
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    // Also gives the camera back, so that the next surface or screen can open it.
    public void stopPreview() {
        camera.setPreviewCallbackWithBuffer(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    // rotation is the display's (Surface.ROTATION_*); the frames sent keep their size, so they only
    // follow a half turn.
    public void updateRotation(int rotation, int width, int height) {
        camera.setDisplayOrientation(turn(rotation * 90, true));
        int r = turn(rotation * 90, false);
        if ((r - ColorFormatAndRotationHandler.rotation) % 180 == 0) {
            ColorFormatAndRotationHandler.rotation = r;
        }
    }

    public void switchCamera(int width, int height, int orientation) {
        stopPreview();
        if (openCamera(1 - facing, orientation) && setupCamera(width, height)) {
            setPreviewDisplay(holder);
            startPreview();
        }
    }
}
