package com.elvalio.itelmobiledialer.customview;

// Told by MultiDirectionSlidingDrawer when the dialpad closes.
public interface DialpadListener {
    void onDialpadClosed();
}
