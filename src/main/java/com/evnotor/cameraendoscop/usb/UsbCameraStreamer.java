/*
 * Streams video from a UVC camera over USB onto a SurfaceTexture. startPreview finds the
 * video-streaming interface and its IN endpoint, negotiates a format over control transfers,
 * selects the alternate setting, starts isochronous transfers through native code, and then
 * launches a reader thread. That thread pulls whole frames from the native layer and decides from
 * each frame's bytes whether it is JPEG or YUY2. It draws each frame letterboxed and rate-limited
 * onto a Surface, and hands each drawn bitmap to an optional FrameRecorder. stopPreview ends the
 * loop, stops the native transfers and releases the surface. The streaming flag, usbFd and
 * renderSurface are the state the caller's thread and the reader thread share.
 */
package com.evnotor.cameraendoscop.usb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;
import android.view.Surface;

public class UsbCameraStreamer {
    private static final String TAG = "UsbCameraStreamer";
    /**
     * Timeout for each control transfer in sendProbeCommit.
     */
    private static final int TIMEOUT_MS = 1000;

    /**
     * Written by both threads: stopPreview clears it to end the loop, and the reader thread clears
     * it when the loop stops on its own.
     */
    private volatile boolean streaming;
    private Thread readerThread;
    private Surface renderSurface;
    private Callback callback;
    /**
     * Overwritten by sendProbeCommit on each start, and becomes -1 if every negotiation fails; the
     * reader thread gets a copy.
     */
    private int negotiatedFormat = 1;
    private int frameWidth = 640, frameHeight = 480;
    /**
     * Descriptor of the open connection while native transfers may be active; -1 means none, and
     * startPreview uses it to spot a stream whose loop already ended.
     */
    private int usbFd = -1;
    /**
     * Time of the last drawn frame, used by renderFrame's 30 ms rate limit; frames that are not
     * drawn leave it unchanged.
     */
    private long lastRenderTime;
    /**
     * Volatile because other threads set and clear it while the reader thread reads it.
     */
    private volatile FrameRecorder frameRecorder;
    /**
     * Reused across YUY2 frames on the reader thread, so each frame does not allocate a new array
     * and bitmap.
     */
    private int[] yuy2ArgbBuffer;
    private Bitmap yuy2Bitmap;

    /**
     * onStreamStarted runs on the reader thread; onStreamError can arrive on the caller's thread
     * during startPreview or on the reader thread.
     */
    public interface Callback {
        void onStreamStarted();
        void onStreamError(String message);
    }

    public void setFrameRecorder(FrameRecorder recorder) {
        this.frameRecorder = recorder;
    }

    public void clearFrameRecorder() {
        this.frameRecorder = null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /**
     * Returns early without starting when already streaming, when no streaming endpoint is found,
     * or when a native step fails; it reports the last two cases through onStreamError.
     */
    public void startPreview(UsbDevice device, UsbDeviceConnection connection,
                             SurfaceTexture surfaceTexture, int width, int height) {
        if (streaming) {
            Log.w(TAG, "Already streaming");
            return;
        }
        // A stream whose reader loop ended by itself still holds its surface and its transfers.
        if (usbFd >= 0) stopPreview();

        Log.d(TAG, "Device: " + device.getDeviceName() + " class=" + device.getDeviceClass()
                + " interfaces=" + device.getInterfaceCount());

        // Find the streaming interface (class=0x0E, subclass=0x02) with an IN endpoint
        UsbInterface videoStreamIf = null;
        UsbEndpoint isoEndpoint = null;

        // The loop does not break, so the last IN endpoint of the last matching interface is the
        // one used.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            Log.d(TAG, "  Iface " + i + ": id=" + iface.getId()
                    + " class=" + iface.getInterfaceClass()
                    + " sub=" + iface.getInterfaceSubclass()
                    + " alt=" + iface.getAlternateSetting()
                    + " eps=" + iface.getEndpointCount());

            if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO
                    && iface.getInterfaceSubclass() == 0x02
                    && iface.getEndpointCount() > 0) {
                for (int j = 0; j < iface.getEndpointCount(); j++) {
                    UsbEndpoint ep = iface.getEndpoint(j);
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        Log.d(TAG, "  -> EP: type=" + ep.getType() + " maxPkt=" + ep.getMaxPacketSize()
                                + " addr=0x" + Integer.toHexString(ep.getAddress()));
                        videoStreamIf = iface;
                        isoEndpoint = ep;
                    }
                }
            }
        }

        if (isoEndpoint == null) {
            Log.e(TAG, "No video streaming endpoint found");
            if (callback != null) callback.onStreamError("No video streaming endpoint found");
            return;
        }

        // Claim the streaming interface at alt setting 0,
        // then switch the alt setting via native ioctl
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            if (iface.getId() == videoStreamIf.getId() && iface.getAlternateSetting() == 0) {
                // Passing true as force asks Android to detach any kernel driver bound to the
                // interface first.
                boolean claimed = connection.claimInterface(iface, true);
                Log.d(TAG, "Claimed iface " + iface.getId() + " alt=0: " + claimed);
                break;
            }
        }

        frameWidth = width;
        frameHeight = height;

        negotiatedFormat = sendProbeCommit(connection, videoStreamIf.getId(),
                width, height);
        Log.d(TAG, "Negotiated format: " + negotiatedFormat);

        usbFd = connection.getFileDescriptor();
        Log.d(TAG, "USB fd=" + usbFd);

        // Select the alternate setting via native ioctl
        int ifaceNum = videoStreamIf.getId();
        // Uses the alternate setting of the interface that held the endpoint, which can differ
        // from the alt-0 entry just claimed.
        int result = UvcIsoTransfer.nativeSetInterface(usbFd, ifaceNum, videoStreamIf.getAlternateSetting());
        Log.d(TAG, "nativeSetInterface alt=" + videoStreamIf.getAlternateSetting() + ": " + result);
        if (result < 0) {
            if (callback != null) callback.onStreamError("Failed to set alt setting: " + result);
            return;
        }

        int maxPacketSize = isoEndpoint.getMaxPacketSize();
        int epAddr = isoEndpoint.getAddress();

        // 8 is passed as packetsPerUrb.
        result = UvcIsoTransfer.nativeStartIso(usbFd, epAddr, maxPacketSize, 8);
        Log.d(TAG, "nativeStartIso result=" + result);
        if (result < 0) {
            // Check whether a V4L2 device exists for the camera
            String v4lDev = UvcIsoTransfer.nativeFindV4L2Device();
            Log.d(TAG, "V4L2 scan: '" + v4lDev + "'");
            String msg = "Native ISO failed: " + result;
            // The V4L2 lookup only adds to the error text; a null or empty result adds nothing.
            if (v4lDev != null && !v4lDev.isEmpty()) {
                msg += " (V4L2 device found: " + v4lDev + ")";
            }
            Log.e(TAG, msg);
            if (callback != null) callback.onStreamError(msg);
            return;
        }

        // Sizes the texture's buffers to the requested frame size before a Surface is made on it.
        surfaceTexture.setDefaultBufferSize(width, height);
        renderSurface = new Surface(surfaceTexture);

        // Set just before the thread starts so that the loop condition in readIsoFrames holds on
        // entry.
        streaming = true;

        // These copies fix the values the reader thread uses, even if the fields change later.
        final int fd = usbFd;
        final int fmt = negotiatedFormat;
        final int w = frameWidth;
        final int h = frameHeight;

        readerThread = new Thread(() -> {
            Log.d(TAG, "Reader thread started, format=" + fmt);
            if (callback != null) callback.onStreamStarted();
            readIsoFrames(fd, fmt, w, h);
            Log.d(TAG, "Reader thread exiting");
            // Clearing the flag here lets isStreaming report false once the loop ends on its own;
            // usbFd and the surface stay held until stopPreview.
            streaming = false;
        }, "UVC-Reader");
        readerThread.start();
    }

    /**
     * Pulls complete frames until streaming is cleared, the thread is interrupted, or more than
     * 1000 empty reads occur in a row. With a 1 ms sleep after each empty read, that takes at
     * least about one second without data, and any real frame resets the count.
     */
    private void readIsoFrames(int fd, int format, int w, int h) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int count = 0;
        int consecutiveEmpty = 0;

        while (streaming) {
            byte[] frameData = UvcIsoTransfer.nativeReapFrame(fd);
            if (frameData == null || frameData.length == 0) {
                if (++consecutiveEmpty > 1000) {
                    Log.e(TAG, "Too many empty reads, stopping");
                    if (callback != null) callback.onStreamError("No data from camera");
                    break;
                }
                try { Thread.sleep(1); } catch (InterruptedException e) { break; }
                continue;
            }
            count++;
            consecutiveEmpty = 0;
            // Only the first five frames are logged, with their first two bytes, to limit log
            // volume.
            if (count <= 5) {
                Log.d(TAG, "Frame " + count + ": " + frameData.length + " bytes starts=" + hexByte(frameData, 0) + hexByte(frameData, 1));
            }
            renderFrame(frameData, paint, format, w, h);
        }
        Log.d(TAG, "Total frames rendered: " + count);
    }

    /**
     * Formats one byte as two hex digits, or "??" when the index is past the end.
     */
    private String hexByte(byte[] data, int i) {
        return i < data.length ? String.format("%02X", data[i] & 0xFF) : "??";
    }

    /**
     * Decides between JPEG and YUY2 from the bytes themselves. Frames arriving within 30 ms of the
     * last drawn one are dropped, so at most about 33 frames per second are drawn or recorded.
     */
    private void renderFrame(byte[] data, Paint paint, int format, int w, int h) {
        // Rate limit: render at most every 30ms
        if (System.currentTimeMillis() - lastRenderTime < 30) {
            return; // skip this frame, drop it
        }

        // Detect JPEG by scanning the first 200 bytes for the FF D8 SOI marker
        boolean isMjpg = false;
        int jpegOffset = 0;
        // The bound min(200, length - 2) keeps data[i + 1] in range; data shorter than two bytes
        // skips the scan and falls through to the YUY2 path.
        for (int i = 0; i <= Math.min(200, data.length - 2); i++) {
            if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD8) {
                isMjpg = true;
                jpegOffset = i;
                break;
            }
        }

        if (isMjpg) {
            // Bytes before the marker are cut off so the decoder starts at the SOI.
            if (jpegOffset > 0) {
                byte[] stripped = new byte[data.length - jpegOffset];
                System.arraycopy(data, jpegOffset, stripped, 0, stripped.length);
                data = stripped;
            }
            renderJpeg(data, paint);
            lastRenderTime = System.currentTimeMillis();
            return;
        }

        // For YUY2, require frame to be at least 80% of expected size
        if (data.length >= w * h * 16 / 10) {
            // Draws only complete rows: 500000 bytes at width 640 gives 500000 / 1280 = 390 rows.
            int height = Math.min(h, data.length / (w * 2));
            if (height > 0) {
                renderYuy2(data, paint, w, height);
                lastRenderTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * decodeByteArray returns null on undecodable data, and renderBitmap then returns without
     * drawing; a decoded bitmap is recycled after drawing.
     */
    private void renderJpeg(byte[] data, Paint paint) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            renderBitmap(bitmap, paint, true);
        } catch (Exception e) {
            // skip corrupt JPEG
        }
    }

    /**
     * FPS counters, touched only on the reader thread and only for YUY2 frames.
     */
    private int fpsFrameCount;
    private long lastFpsTime;

    private void renderYuy2(byte[] data, Paint paint, int w, int h) {
        int pixelCount = w * h;
        try {
            // Reuse buffers across frames
            if (yuy2ArgbBuffer == null || yuy2ArgbBuffer.length < pixelCount) {
                yuy2ArgbBuffer = new int[pixelCount];
            }
            // The bitmap is replaced when the row count changes, as it does with truncated frames,
            // and the old one is recycled first.
            if (yuy2Bitmap == null || yuy2Bitmap.getWidth() != w || yuy2Bitmap.getHeight() != h) {
                if (yuy2Bitmap != null) yuy2Bitmap.recycle();
                yuy2Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }

            // JNI conversion into the primitive ARGB array
            UvcIsoTransfer.nativeYuy2ToArgb(data, yuy2ArgbBuffer, w, h);
            yuy2Bitmap.setPixels(yuy2ArgbBuffer, 0, w, 0, 0, w, h);

            // Not recycled here, because the bitmap is kept for the next frame.
            renderBitmap(yuy2Bitmap, paint, false);

            // FPS counter
            fpsFrameCount++;
            long now = System.currentTimeMillis();
            if (lastFpsTime == 0) lastFpsTime = now;
            long elapsed = now - lastFpsTime;
            // Logs about every three seconds; for example, 90 frames over 3000 ms reports 30.0.
            if (elapsed >= 3000) {
                float fps = fpsFrameCount * 1000f / elapsed;
                Log.d(TAG, String.format("FPS: %.1f (%d frames in %dms)", fps, fpsFrameCount, elapsed));
                fpsFrameCount = 0;
                lastFpsTime = now;
            }
        } catch (Exception e) {
            Log.e(TAG, "YUY2 render error", e);
        }
    }

    /**
     * Scales the source to fit the surface while keeping its aspect ratio, and centers it on
     * black. For example, 640x480 on a 1080x1920 canvas gives scale min(1.6875, 4.0) = 1.6875, a
     * 1080x810 image, dx 0 and dy 555.
     */
    private void renderBitmap(Bitmap source, Paint paint, boolean shouldRecycle) {
        if (source == null || renderSurface == null || !renderSurface.isValid()) return;
        Canvas canvas = renderSurface.lockCanvas(null);
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            float scale = Math.min(
                    (float) canvas.getWidth() / source.getWidth(),
                    (float) canvas.getHeight() / source.getHeight());
            float dx = (canvas.getWidth() - source.getWidth() * scale) / 2;
            float dy = (canvas.getHeight() - source.getHeight() * scale) / 2;

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
            canvas.drawBitmap(source, matrix, paint);

            renderSurface.unlockCanvasAndPost(canvas);
        }
        // Feed frame to recorder if active (before recycle)
        FrameRecorder recorder = frameRecorder;
        if (recorder != null && recorder.isRecording()) {
            try {
                recorder.feedFrame(source);
            } catch (Exception e) {
                Log.e(TAG, "Record feed error", e);
            }
        }
        // Recycling must come after the recorder has been fed.
        if (shouldRecycle) source.recycle();
    }

    /**
     * Tries format index 2, then 1. Each attempt sets the probe, reads back the device's values
     * and commits them, and any failed step moves on to the next index. Returns the format index
     * the device reported, or -1 if both attempts fail.
     */
    private int sendProbeCommit(UsbDeviceConnection connection, int ifaceNum,
                                int width, int height) {
        int[] formats = {2, 1};
        for (int fmtIdx : formats) {
            byte[] probe = new byte[26];
            probe[0] = 1; // bmHint
            probe[2] = (byte) fmtIdx;
            probe[3] = 1;
            probe[4] = 21;
            probe[5] = 0x16;
            probe[6] = 5;
            probe[7] = 0;

            // Request type 0x21 is a class-specific host-to-interface request; 0x0100 and 0x0200
            // in wValue select the probe and commit controls that the logs name.
            int rc = connection.controlTransfer(0x21, 0x01, 0x0100, ifaceNum,
                    probe, probe.length, TIMEOUT_MS);
            Log.d(TAG, "PROBE SET_CUR (fmt=" + fmtIdx + "): " + rc);
            if (rc < 0) continue;

            byte[] result = new byte[26];
            rc = connection.controlTransfer(0xA1, 0x81, 0x0100, ifaceNum,
                    result, result.length, TIMEOUT_MS);
            Log.d(TAG, "PROBE GET_CUR: " + rc);
            // A zero-length read also counts as a failure here, whereas for SET_CUR only a
            // negative result fails.
            if (rc <= 0) continue;

            // The device may answer with a different format index than the one probed; that answer
            // is what gets committed and returned.
            int negFmt = result[2] & 0xFF;
            // maxPayload is bytes 22 to 25 read little-endian; for example, 00 0C 00 00 gives
            // 3072.
            Log.d(TAG, "  negotiated: fmt=" + negFmt
                    + " frm=" + (result[3] & 0xFF)
                    + " maxPayload=" + ((result[22] & 0xFF) | ((result[23] & 0xFF) << 8) | ((result[24] & 0xFF) << 16) | ((result[25] & 0xFF) << 24)));

            // Commits the block as read back from the device, not the one sent.
            rc = connection.controlTransfer(0x21, 0x01, 0x0200, ifaceNum,
                    result, result.length, TIMEOUT_MS);
            Log.d(TAG, "COMMIT: " + rc);
            if (rc < 0) continue;

            Log.d(TAG, "Using format index " + negFmt + (negFmt == 2 ? " (MJPEG)" : " (YUY2)"));
            return negFmt;
        }

        Log.e(TAG, "All format negotiations failed");
        return -1;
    }

    /**
     * Can be called when nothing is streaming. It clears the flag first so the reader loop exits,
     * stops the native transfers before waiting for the reader thread, and only then releases the
     * surface that thread draws on. The join waits at most 3 s, and the thread reference is
     * dropped either way; the interface stays claimed and the connection open.
     */
    public void stopPreview() {
        Log.d(TAG, "stopPreview()");
        streaming = false;

        if (usbFd >= 0) UvcIsoTransfer.nativeStopIso(usbFd);

        if (readerThread != null) {
            try { readerThread.join(3000); } catch (InterruptedException ignored) {}
            readerThread = null;
        }

        if (renderSurface != null) {
            try { renderSurface.release(); } catch (Exception ignored) {}
            renderSurface = null;
        }

        usbFd = -1;
    }
}
