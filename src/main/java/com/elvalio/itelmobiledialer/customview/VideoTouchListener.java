/*
 * Handles touches on the local video preview. A gesture that stays within the system touch slop
 * counts as a tap and flips the activity between medium and small preview. A gesture that leaves
 * it drags the preview, clamped inside the layout. Offsets are taken from raw screen coordinates
 * against the down point, so moving the preview doesn't skew the drag.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * Drags the camera preview inside the layout; a tap switches it between medium and small.
 */
public final class VideoTouchListener implements View.OnTouchListener {
    final VideoCallFrameActivity activity;
    final SurfaceView preview;
    final RelativeLayout layout;
    final int touchSlop;
    float downX, downY, startX, startY;
    boolean dragging;

    public VideoTouchListener(Context context, VideoCallFrameActivity activity, SurfaceView preview, RelativeLayout layout) {
        this.activity = activity;
        this.preview = preview;
        this.layout = layout;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = preview.getX();
                startY = preview.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                // Once set, dragging stays true until the next down. A finger that comes back near
                // the start still drags and is not taken as a tap.
                dragging |= Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                if (dragging) {
                    // Clamped to [0, layout width − preview width]. For example, layout 1080,
                    // preview 300, start 700 and dx 200 give min(900, 780) = 780.
                    preview.setX(Math.max(0, Math.min(startX + dx, layout.getWidth() - preview.getWidth())));
                    preview.setY(Math.max(0, Math.min(startY + dy, layout.getHeight() - preview.getHeight())));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Any quality other than "MEDIUM", null included, switches to the medium
                    // preview.
                    if ("MEDIUM".equals(activity.quality)) {
                        activity.setSmallPreview();
                    } else {
                        activity.setMediumPreview();
                    }
                }
                break;
        }
        // Returning true for the down event is what keeps the MOVE and UP events of the gesture
        // coming to this listener.
        return true;
    }
}
