/*
 * Press-down starts recording and lift or cancel stops it, both through AudioRecorderFragment's
 * static helpers. Other actions, such as moves, are ignored. Returning true consumes every event,
 * so the button never gets a separate click.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records while the button is held.
 */
final class RecordTouchListener implements View.OnTouchListener {
    final AudioRecorderFragment fragment;

    RecordTouchListener(AudioRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            AudioRecorderFragment.startRecording(fragment);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            AudioRecorderFragment.stopRecording(fragment);
        }
        return true;
    }
}
