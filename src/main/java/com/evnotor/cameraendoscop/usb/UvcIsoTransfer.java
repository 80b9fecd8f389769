/*
 * Declares the JNI entry points into the uvciso library, which is loaded once when the class
 * initializes. The streamer calls them in order: set interface, start transfers, reap frames,
 * stop, and converts each YUY2 frame as it goes.
 */
package com.evnotor.cameraendoscop.usb;

public class UvcIsoTransfer {
    static {
        System.loadLibrary("uvciso");
    }

    public static native byte[] nativeReapUrb(int fd);
    public static native byte[] nativeReapFrame(int fd);
    public static native int nativeStartIso(int fd, int epAddr, int maxPacketSize, int packetsPerUrb);
    public static native void nativeStopIso(int fd);
    public static native int nativeSetInterface(int fd, int interfaceNumber, int altSetting);
    public static native String nativeFindV4L2Device();
    public static native void nativeYuy2ToArgb(byte[] yuy2, int[] argb, int width, int height);
}
