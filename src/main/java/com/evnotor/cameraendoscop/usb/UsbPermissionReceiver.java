/*
 * Delivers the result of a USB permission request to a single static listener. Broadcasts carrying
 * the ACTION string are unpacked into the device and the granted flag and passed on; other actions
 * are only logged.
 */
package com.evnotor.cameraendoscop.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

public class UsbPermissionReceiver extends BroadcastReceiver {
    private static final String TAG = "UsbPermReceiver";
    public static final String ACTION = "com.speed.cameraendoscope.USB_PERMISSION";

    /**
     * Static, so every receiver instance shares it; setCallback replaces it, null clears it, and
     * results that arrive with no callback are dropped.
     */
    private static Callback callback;

    public interface Callback {
        void onPermissionResult(UsbDevice device, boolean granted);
    }

    public static void setCallback(Callback cb) {
        Log.d(TAG, "setCallback: " + (cb != null ? "registered" : "cleared"));
        callback = cb;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: action=" + intent.getAction());
        if (ACTION.equals(intent.getAction())) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // A missing extra counts as denied, and the device may be null; both are passed on as
            // received.
            boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            Log.d(TAG, "Permission result: granted=" + granted
                    + ", device=" + (device != null ? device.getDeviceName() : "null")
                    + ", callback=" + (callback != null ? "set" : "null"));
            if (callback != null) {
                callback.onPermissionResult(device, granted);
            }
        }
    }
}
