package com.elvalio.itelmobiledialer.media;

// Frames played in the current call.
public final class PlaybackStats {
    public static volatile int counter = 0;
}
