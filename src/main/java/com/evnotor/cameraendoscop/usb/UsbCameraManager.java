/*
 * Finds a USB video device, gets the user's permission for it and opens it, reporting each stage
 * to a Listener. register() listens for attach and detach broadcasts and installs a callback on
 * UsbPermissionReceiver. An attach calls onDeviceFound and, when auto-request is on,
 * requestPermission. That call connects at once if permission is already held; otherwise it asks
 * the system, and the answer comes back through that callback. connect() stores dev and conn;
 * disconnect() or a matching detach clears them. unregister() undoes register() but leaves any
 * open connection alone.
 */
package com.evnotor.cameraendoscop.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public class UsbCameraManager {

    private static final String TAG = "UsbCameraManager";

    /**
     * Every callback is guarded by a null check, so with no listener set the manager still
     * connects and disconnects, silently.
     */
    public interface Listener {
        void onDeviceFound(UsbDevice device);
        void onDeviceConnected(UsbDevice device, UsbDeviceConnection conn);
        void onDeviceDisconnected();
        void onPermissionDenied();
        void onError(String message);
    }

    private final Context      ctx;
    private final UsbManager   usb;
    private UsbDevice          dev;
    private UsbDeviceConnection conn;
    private Listener           listener;
    private boolean            reg;
    /**
     * Defaults to true, so an attach broadcast alone starts a permission request; with false,
     * attaches are only reported through onDeviceFound.
     */
    private boolean            autoRequestPermission = true;

    public UsbCameraManager(Context c) {
        this.ctx = c;
        usb      = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        Log.d(TAG, "Created UsbCameraManager in " + c.getClass().getSimpleName());
    }

    public void setListener(Listener l) { this.listener = l; }
    public void setAutoRequestPermission(boolean a) { this.autoRequestPermission = a; }

    /**
     * Nothing stops a second call. The reg flag only tells unregister() that there is something to
     * undo.
     */
    public void register() {
        Log.d(TAG, "register() called from " + ctx.getClass().getSimpleName());
        IntentFilter f = new IntentFilter();
        f.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        f.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // API 33 added the overload that takes an exported flag; older releases only have the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(usbEventReceiver, f, Context.RECEIVER_EXPORTED);
        } else {
            ctx.registerReceiver(usbEventReceiver, f);
        }
        
        // The callback is set through a static method rather than on this instance. A grant that
        // carries no device is treated as a denial.
        UsbPermissionReceiver.setCallback((d, granted) -> {
            Log.d(TAG, "Permission callback: granted=" + granted + ", device=" + (d != null ? d.getDeviceName() : "null") + ", listener in " + ctx.getClass().getSimpleName());
            if (granted && d != null) connect(d);
            else if (listener != null) listener.onPermissionDenied();
        });
        reg = true;
    }

    /**
     * Does nothing unless register() ran first. Exceptions from unregisterReceiver are ignored,
     * and the connection is not closed here.
     */
    public void unregister() {
        Log.d(TAG, "unregister() called from " + ctx.getClass().getSimpleName());
        if (reg) {
            try { ctx.unregisterReceiver(usbEventReceiver); } catch (Exception e) {}
            UsbPermissionReceiver.setCallback(null);
            reg = false;
        }
    }

    /**
     * Returns the first device that isUvc accepts, in HashMap iteration order. Failing that, it
     * returns any attached device at all, so a non-null result need not be a camera. Returns null
     * only when UsbManager is missing or no device is attached.
     */
    public UsbDevice findCamera() {
        if (usb == null) {
            Log.d(TAG, "findCamera: UsbManager is null");
            return null;
        }
        HashMap<String, UsbDevice> list = usb.getDeviceList();
        Log.d(TAG, "findCamera: found " + list.size() + " USB devices total");
        
        for (UsbDevice d : list.values()) {
            Log.d(TAG, "  Device: " + d.getDeviceName() + " class=" + d.getDeviceClass() + " subclass=" + d.getDeviceSubclass() + " vendor=" + d.getVendorId() + " product=" + d.getProductId() + " hasPermission=" + usb.hasPermission(d));
            if (isUvc(d)) {
                Log.d(TAG, "  -> UVC camera found!");
                return d;
            }
        }
        
        if (!list.isEmpty()) {
            UsbDevice firstDevice = list.values().iterator().next();
            Log.d(TAG, "  -> No UVC device, returning first device: " + firstDevice.getDeviceName());
            return firstDevice;
        }
        
        Log.d(TAG, "findCamera: no devices found");
        return null;
    }

    /**
     * A match on the device class or on any interface class is enough. The miscellaneous class is
     * used by composite devices, so a true result does not guarantee a video interface.
     */
    public boolean isUvc(UsbDevice d) {
        if (d.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO
                || d.getDeviceClass() == UsbConstants.USB_CLASS_MISC) return true;
        for (int i = 0; i < d.getInterfaceCount(); i++) {
            int c = d.getInterface(i).getInterfaceClass();
            if (c == UsbConstants.USB_CLASS_VIDEO || c == UsbConstants.USB_CLASS_MISC) return true;
        }
        return false;
    }

    /**
     * When permission is already held, connect runs synchronously and onDeviceConnected fires
     * before this method returns. Otherwise the result arrives later through the
     * UsbPermissionReceiver callback.
     */
    public void requestPermission(UsbDevice d) {
        Log.d(TAG, "requestPermission: device=" + d.getDeviceName() + " hasPermission=" + usb.hasPermission(d) + " from " + ctx.getClass().getSimpleName());
        if (usb.hasPermission(d)) {
            Log.d(TAG, "requestPermission: already has permission, connecting directly");
            connect(d);
            return;
        }
        // Explicit component so the permission result reaches UsbPermissionReceiver
        Intent it = new Intent(UsbPermissionReceiver.ACTION);
        it.setComponent(new ComponentName(ctx, UsbPermissionReceiver.class));
        // On API 31+ the PendingIntent must be mutable so the system can attach the device extra
        int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        Log.d(TAG, "requestPermission: creating PendingIntent with flags=0x" + Integer.toHexString(piFlags) + " SDK=" + Build.VERSION.SDK_INT);
        // Request code 0 with FLAG_UPDATE_CURRENT means every request reuses one PendingIntent,
        // with its extras updated.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, it, piFlags);
        usb.requestPermission(d, pi);
        Log.d(TAG, "requestPermission: usb.requestPermission() called");
    }

    /**
     * dev and conn change only when openDevice returns a connection. On null or an exception they
     * keep their earlier values and onError is called; for an exception its message may be null.
     */
    private void connect(UsbDevice d) {
        Log.d(TAG, "connect: opening device " + d.getDeviceName());
        try {
            UsbDeviceConnection c = usb.openDevice(d);
            if (c != null) {
                dev  = d;
                conn = c;
                Log.d(TAG, "connect: device opened successfully");
                if (listener != null) listener.onDeviceConnected(d, c);
            } else {
                Log.e(TAG, "connect: openDevice returned null");
                if (listener != null) listener.onError("Open failed");
            }
        } catch (Exception e) {
            Log.e(TAG, "connect: exception", e);
            if (listener != null) listener.onError(e.getMessage());
        }
    }

    /**
     * With nothing open this only clears dev. The listener is not notified here;
     * onDeviceDisconnected comes only from the detach path.
     */
    public void disconnect() {
        if (conn != null) { conn.close(); conn = null; }
        dev = null;
    }

    /**
     * Both fields are set together in connect and cleared together in disconnect.
     */
    public boolean isConnected() {
        return dev != null && conn != null;
    }

    private final BroadcastReceiver usbEventReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "usbEventReceiver onReceive: " + action);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice d = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (d != null) {
                    Log.d(TAG, "USB device attached: " + d.getDeviceName());
                    if (listener != null) listener.onDeviceFound(d);
                    if (autoRequestPermission) {
                        // Any attached device reaches this call, camera or not, because no isUvc
                        // check is made here.
                        requestPermission(d);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice d = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A detach of any device other than the connected one is ignored; devices are
                // matched by ID, not by object. With none connected, a detach is reported.
                if (d != null && (dev == null || d.getDeviceId() == dev.getDeviceId())) {
                    Log.d(TAG, "USB device detached: " + d.getDeviceName());
                    // disconnect runs before the listener is told, so isConnected() already
                    // returns false inside onDeviceDisconnected.
                    disconnect();
                    if (listener != null) listener.onDeviceDisconnected();
                }
            }
        }
    };
}
