package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

// Local feedback tone of a dial-pad key: 0-9, 10 = '*', 11 = '#' (ToneGenerator's TONE_DTMF_0..9, S, P).
public final class DtmfPlayer {
    private final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    public void playTone(int key) {
        generator.startTone(key, 150);
    }
}
