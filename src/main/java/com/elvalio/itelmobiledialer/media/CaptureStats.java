package com.elvalio.itelmobiledialer.media;

// Microphone frames sent in the current call.
public final class CaptureStats {
    public static volatile int counter = 0;
}
