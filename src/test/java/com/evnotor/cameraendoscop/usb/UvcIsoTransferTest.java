package com.evnotor.cameraendoscop.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The native uvciso rules that need no device. In Robolectric's class loader like the app's
 * tests: the JVM loads a native library into one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public class UvcIsoTransferTest {

    @Test
    public void yuy2ConvertsBt601() {
        byte[] yuy2 = {
                16, (byte) 128, 16, (byte) 128,            // black, black
                (byte) 235, (byte) 128, (byte) 235, (byte) 128, // white, white
                81, 90, 81, (byte) 240,                    // red, red
        };
        int[] argb = new int[6];
        UvcIsoTransfer.nativeYuy2ToArgb(yuy2, argb, 3, 2);
        assertArrayEquals(new int[]{0xFF000000, 0xFF000000, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFF0000, 0xFFFF0000}, argb);
    }

    @Test
    public void findV4L2DeviceNamesFirstVideoNode() {
        String expected = "";
        for (int i = 0; i < 64 && expected.isEmpty(); i++) {
            if (new File("/dev/video" + i).exists()) expected = "/dev/video" + i;
        }
        assertEquals(expected, UvcIsoTransfer.nativeFindV4L2Device());
    }

    @Test
    public void setInterfaceOnNonUsbfsDescriptorFails() throws IOException {
        File file = File.createTempFile("uvciso", ".bin");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A regular file's descriptor: the ioctl is not known there (ENOTTY).
            assertTrue(UvcIsoTransfer.nativeSetInterface(fdOf(out), 1, 1) < 0);
        }
        assertTrue(UvcIsoTransfer.nativeSetInterface(-1, 1, 1) < 0);
    }

    private static int fdOf(FileOutputStream out) throws IOException {
        try {
            java.lang.reflect.Field fd = java.io.FileDescriptor.class.getDeclaredField("fd");
            fd.setAccessible(true);
            return fd.getInt(out.getFD());
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }
}
