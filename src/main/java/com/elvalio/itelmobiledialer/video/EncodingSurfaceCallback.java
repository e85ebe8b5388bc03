/*
 * Drives the local camera from the lifecycle of the camera preview surface. When the surface
 * appears, it opens and sets up the camera if needed, builds an encoder through the activity and
 * starts preview into that surface; any failure finishes the activity. When the surface goes away,
 * it stops preview, then stops and releases the encoder. It reads and writes the activity's camera
 * controller and encoder fields and the activity's static facing and orientation values.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class EncodingSurfaceCallback implements SurfaceHolder.Callback {
    final VideoCallFrameActivity activity;

    EncodingSurfaceCallback(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.i("encodingCallback", "surfaceCreated");
        // The camera is opened only when there is no controller or the camera is closed; otherwise
        // the existing controller is kept, but a fresh encoder is still created below.
        if (activity.cameraController == null || !CameraController.isOpen()) {
            activity.cameraController = new CameraController(activity.getApplicationContext());

            int face = Camera.CameraInfo.CAMERA_FACING_FRONT;
            // The front camera is preferred; without one, the back camera is used and the switch
            // button is hidden.
            if (CameraController.hasCamera(face)) {
                VideoCallFrameActivity.cameraFacing = face;
            } else {
                VideoCallFrameActivity.cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                ImageView cameraSwitchButton = (ImageView) activity.findViewById(R.id.cameraSwitchButton);
                cameraSwitchButton.setVisibility(View.GONE);
            }
            // Setup uses the encode size chosen in the activity's onCreate, either 640x480 or
            // 320x240.
            if (!activity.cameraController.openCamera(VideoCallFrameActivity.cameraFacing, VideoCallFrameActivity.orientation)) {
                Log.e("Camera", "Failed to open camera");
                activity.finish();
                return;
            } else {
                if (!activity.cameraController.setupCamera(activity.encodeWidth, activity.encodeHeight)) {
                    Log.e("Camera", "Failed to access camera");
                    activity.finish();
                    return;
                }
            }
        }

        // createEncoder returns null when codecType matches neither of its branches (for example
        // 263), which ends the activity here with a toast.
        activity.encoder = activity.createEncoder();

        if (activity.encoder == null) {
            Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
            Toast.makeText(activity.getApplicationContext(), "Video not available! Encoder is null.", Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        } else {
            Log.d("VideoCallFrameActivity", "encodingCallback surfaceCreated");

            try {
                activity.cameraController.setEncoder(activity.encoder);

                activity.cameraController.setPreviewDisplay(holder);
                activity.cameraController.startPreview();

            } catch (Exception e) {
                e.printStackTrace();
                activity.finish();
            }
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("VideoCallFrameActivity", "encodingCallback surfaceChanged");
        // Places the small camera surface above the window, and so above the full-size video
        // player surface it is positioned over.
        VideoCallFrameActivity.cameraPreview.setZOrderOnTop(true);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.w("VideoCallFrameActivity", "encodingCallback surfaceDestroyed");
        try {
            // Each step is null-checked because encoder stays null when createEncoder found no
            // matching codec.
            if (activity.cameraController != null) activity.cameraController.stopPreview();
            if (activity.encoder != null) {
                activity.encoder.stopEncoding();
                activity.encoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A teardown error sends the local kill broadcast with an empty message; the activity
            // registers its kill receiver for that action.
            VideoCallFrameActivity.sendKillBroadcast(activity, "");
        }
    }
}
