package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothProfile;

// The headset proxy asked for again when the screen resumes with a Bluetooth request pending.
final class BluetoothResumeServiceListener implements BluetoothProfile.ServiceListener {
    final CallFrameGUIActivity activity;

    BluetoothResumeServiceListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        BluetoothToggleServiceListener.useHeadset(activity, proxy);
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        activity.bluetoothHeadset = null;
    }
}
