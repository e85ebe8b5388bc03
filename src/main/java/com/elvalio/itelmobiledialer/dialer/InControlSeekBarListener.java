/*
 * Reacts to every progress change, whether from the user or from code, by having
 * CallFrameGUIActivity first reset the bar's labels and then mark the one for the new level. Touch
 * start and stop are ignored.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

// Moves the highlight to the label of the bar's new level.
final class InControlSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CallFrameGUIActivity activity;

    InControlSeekBarListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int level, boolean fromUser) {
        activity.resetSeekBarLabel(bar);
        activity.highlightSeekBarLabel(bar, level);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
