package com.evnotor.cameraendoscop.usb;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Records video by encoding Bitmap frames via MediaCodec (H.264).
 *
 * Pipeline:
 *   Bitmap → ARGB pixels → NV12 → MediaCodec → MediaMuxer → MP4
 *
 * Usage:
 *   FrameRecorder recorder = new FrameRecorder();
 *   recorder.start(pfd, width, height);
 *   // on each frame tick:
 *   recorder.feedFrame(bitmap);
 *   // when done:
 *   recorder.stop();
 */
public class FrameRecorder {

    private static final String TAG = "FrameRecorder";
    private static final String MIME = "video/avc";
    private static final int FRAME_RATE = 10;       // fps
    private static final int I_FRAME_INTERVAL = 5;   // seconds
    private static final int BIT_RATE = 4_000_000;   // 4 Mbps
    private static final long TIMEOUT_US = 10000;     // 10ms

    private MediaCodec encoder;
    private MediaMuxer muxer;
    private ParcelFileDescriptor pfd;
    private int trackIndex = -1;
    private boolean muxerStarted = false;
    private volatile boolean recording = false;

    private int width, height;
    private long startTimeNs;
    private long frameCount;

    // Pre-allocated buffers to avoid GC pressure
    private byte[] nv12Buf;
    private int[] pixelBuf;

    private final MediaCodec.BufferInfo bufInfo = new MediaCodec.BufferInfo();

    /**
     * Start recording to the given ParcelFileDescriptor.
     *
     * @param pfd    File descriptor to write the MP4 to
     * @param width  Video width (must be even)
     * @param height Video height (must be even)
     */
    public void start(ParcelFileDescriptor pfd, int width, int height) throws Exception {
        // The caller's descriptor is kept here and closed by stop().
        this.pfd = pfd;
        init(width, height);
        muxer = new MediaMuxer(pfd.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        recording = true;
        Log.d(TAG, "Recording started: " + width + "x" + height);
    }

    /**
     * Legacy start — records to a file path.
     */
    public void startLegacy(String filePath, int width, int height) throws Exception {
        this.pfd = null;
        init(width, height);
        muxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        recording = true;
        Log.d(TAG, "Recording started (legacy): " + width + "x" + height);
    }

    /**
     * Resets per-recording state so one instance can record again after stop(). startTimeNs is the
     * zero point for presentation times.
     */
    private void init(int w, int h) throws Exception {
        this.width = w;
        this.height = h;
        this.frameCount = 0;
        this.trackIndex = -1;
        this.muxerStarted = false;
        this.startTimeNs = System.nanoTime();

        // Allocate conversion buffers
        int ySize = w * h;
        // Example: 640×480 gives 307200 Y bytes plus 153600 interleaved UV bytes, 460800 in all.
        // With an odd width or height the UV writes run past the end, hence the even-size rule.
        nv12Buf = new byte[ySize * 3 / 2]; // NV12 = Y plane + interleaved UV
        pixelBuf = new int[ySize];

        // Configure MediaCodec encoder
        MediaFormat format = MediaFormat.createVideoFormat(MIME, w, h);
        // Must match the layout argbToNv12 writes.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar); // NV12
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

        encoder = MediaCodec.createEncoderByType(MIME);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        Log.d(TAG, "Encoder started OK");
    }

    /**
     * Feed a bitmap frame to the encoder.
     */
    public void feedFrame(Bitmap bitmap) {
        if (!recording || bitmap == null || encoder == null) return;

        try {
            // Scale bitmap if needed
            Bitmap src = bitmap;
            // A scaled copy is made only when the size differs. Only that copy is recycled; the
            // caller's bitmap is left alone.
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                src = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }

            // Extract ARGB pixels
            src.getPixels(pixelBuf, 0, width, 0, 0, width, height);

            // Convert ARGB → NV12 (YUV420 Semi-Planar)
            argbToNv12(pixelBuf, nv12Buf, width, height);

            // Recycle scaled bitmap if we created one
            if (src != bitmap) src.recycle();

            // Feed to encoder
            int inputIdx = encoder.dequeueInputBuffer(TIMEOUT_US);
            // With no input buffer within 10 ms the frame is dropped, but output is still drained.
            if (inputIdx >= 0) {
                ByteBuffer inputBuf = encoder.getInputBuffer(inputIdx);
                ((Buffer) inputBuf).clear();
                inputBuf.put(nv12Buf, 0, width * height * 3 / 2);

                // Timestamps are wall-clock microseconds since init(), so playback timing follows
                // real feed times, not FRAME_RATE.
                long ptsUs = (System.nanoTime() - startTimeNs) / 1000L;
                encoder.queueInputBuffer(inputIdx, 0, width * height * 3 / 2, ptsUs, 0);
                frameCount++;

                if (frameCount <= 3) {
                    Log.d(TAG, "Fed frame " + frameCount + " pts=" + ptsUs + "us");
                }
            } else {
                Log.w(TAG, "Encoder input not available, skipping frame");
            }

            // Drain encoder output → muxer
            drainEncoder(false);

        } catch (Exception e) {
            // A failure drops only this frame; recording continues.
            Log.e(TAG, "feedFrame error", e);
        }
    }

    /**
     * Stop recording and finalize the file.
     */
    public void stop() {
        // A second call does nothing. recording is cleared first so feedFrame stops feeding.
        if (!recording) return;
        recording = false;

        Log.d(TAG, "Stopping recording, frames=" + frameCount);

        try {
            // Signal end of stream
            int inputIdx = encoder.dequeueInputBuffer(TIMEOUT_US);
            // If no buffer frees up, EOS is never queued, and the drain then ends after its 100
            // tries.
            if (inputIdx >= 0) {
                long ptsUs = (System.nanoTime() - startTimeNs) / 1000L;
                encoder.queueInputBuffer(inputIdx, 0, 0, ptsUs,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }

            // Drain remaining output
            drainEncoder(true);

            encoder.stop();
            encoder.release();
            encoder = null;

            // MediaMuxer.stop() throws if start() never ran, which happens when no format change
            // arrived.
            if (muxerStarted && muxer != null) {
                muxer.stop();
                Log.d(TAG, "Muxer stopped OK");
            }
            if (muxer != null) {
                muxer.release();
                muxer = null;
            }
            // Closed only after the muxer is released, because the muxer writes to this
            // descriptor.
            if (pfd != null) {
                pfd.close();
                pfd = null;
            }

            Log.d(TAG, "Recording stopped OK. Total frames: " + frameCount);
        } catch (Exception e) {
            Log.e(TAG, "stop error", e);
        } finally {
            // After a failed step the rest is still released, since a later stop() returns early.
            if (encoder != null) { encoder.release(); encoder = null; }
            try { if (muxer != null) muxer.release(); } catch (Exception ignored) {}
            muxer = null;
            try { if (pfd != null) pfd.close(); } catch (Exception ignored) {}
            pfd = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    // ──────────────────────────── Encoder drain ────────────────────────────

    private void drainEncoder(boolean endOfStream) {
        // Per frame this takes at most 10 buffers with no waiting. At EOS it makes up to 100 tries
        // of 10 ms each, about 1 s at most.
        int maxIter = endOfStream ? 100 : 10;
        long timeout = endOfStream ? TIMEOUT_US : 0;

        for (int i = 0; i < maxIter; i++) {
            int outIdx = encoder.dequeueOutputBuffer(bufInfo, timeout);

            if (outIdx == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) break;
                // keep trying for EOS
            } else if (outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track is added and the muxer started once, on the first format change;
                // MediaMuxer accepts no new tracks after start.
                if (!muxerStarted) {
                    MediaFormat newFormat = encoder.getOutputFormat();
                    trackIndex = muxer.addTrack(newFormat);
                    muxer.start();
                    muxerStarted = true;
                    Log.d(TAG, "Muxer started, track=" + trackIndex
                            + " format=" + newFormat.getString(MediaFormat.KEY_MIME));
                }
            } else if (outIdx >= 0) {
                ByteBuffer outputBuf = encoder.getOutputBuffer(outIdx);
                if (outputBuf == null) {
                    encoder.releaseOutputBuffer(outIdx, false);
                    continue;
                }

                // Config data reaches the muxer through the track format, so it is not written as
                // a sample.
                if ((bufInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is handled by muxer track format
                    encoder.releaseOutputBuffer(outIdx, false);
                    continue;
                }

                // Output that arrives before the muxer has started is dropped.
                if (bufInfo.size > 0 && muxerStarted) {
                    ((Buffer) outputBuf).position(bufInfo.offset);
                    ((Buffer) outputBuf).limit(bufInfo.offset + bufInfo.size);
                    muxer.writeSampleData(trackIndex, outputBuf, bufInfo);
                }

                encoder.releaseOutputBuffer(outIdx, false);

                // bufInfo still holds the flags after the buffer is released.
                if ((bufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "Encoder EOS reached");
                    break;
                }
            }
        }
    }

    // ──────────────────────────── Color conversion ────────────────────────────

    /**
     * Convert ARGB_8888 pixels to NV12 (YUV420 Semi-Planar) using BT.601 coefficients.
     *
     * NV12 layout:
     *   - Y plane: width × height bytes (one Y per pixel)
     *   - UV plane: width × (height/2) bytes (interleaved U, V per 2×2 block)
     */
    private static void argbToNv12(int[] argb, byte[] nv12, int width, int height) {
        // Y fills [0, frameSize). UV pairs start at frameSize, one U,V pair per 2×2 block, taken
        // from the block's top-left pixel.
        final int frameSize = width * height;
        int yIndex = 0;
        int uvIndex = frameSize;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[j * width + i];

                // Alpha is discarded.
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = pixel & 0xFF;

                // BT.601 conversion
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                // Example: white (255,255,255) gives (56228>>8)+16 = 235 and black gives 16, so Y
                // stays within 16..235.
                y = Math.max(0, Math.min(255, y));
                nv12[yIndex++] = (byte) y;

                // Subsample UV (every 2×2 block)
                if (j % 2 == 0 && i % 2 == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    // For any gray pixel (r=g=b) the U and V coefficients sum to 0, so both come
                    // out 128.
                    u = Math.max(0, Math.min(255, u));
                    v = Math.max(0, Math.min(255, v));
                    nv12[uvIndex++] = (byte) u;
                    nv12[uvIndex++] = (byte) v;
                }
            }
        }
    }
}
