/*
 * Turns a headset profile proxy into call-audio routing for CallFrameGUIActivity, and
 * BluetoothResumeServiceListener reuses the same static step so both paths behave alike.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * The headset proxy asked for by the Bluetooth button: with a headset connected the call audio
 * goes to it, otherwise the button is unchecked.
 */
final class BluetoothToggleServiceListener implements BluetoothProfile.ServiceListener {
    final CallFrameGUIActivity activity;

    BluetoothToggleServiceListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the proxy on the activity before checking it, so the activity holds it even when no
     * device is connected. With none connected, the Bluetooth button is unchecked again. Otherwise
     * a toast confirms and the from_call/start_bluetooth pair goes out through sendDialerIntent.
     * The cast requires the proxy to be a BluetoothHeadset.
     */
    static void useHeadset(CallFrameGUIActivity activity, BluetoothProfile proxy) {
        activity.bluetoothHeadset = (BluetoothHeadset) proxy;
        if (activity.bluetoothHeadset.getConnectedDevices().isEmpty()) {
            activity.bluetoothButton.setChecked(false);
        } else {
            Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
            activity.sendDialerIntent("from_call", "start_bluetooth");
        }
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        useHeadset(activity, proxy);
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        activity.bluetoothHeadset = null;
    }
}
