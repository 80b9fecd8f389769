/*
 * Checks that FrameRecorder writes an MP4 only when frames are fed. One recorder is started and
 * stopped with no frames, and another is fed five frames between start and stop; only the second
 * file may have content. It also checks that isRecording is true after startLegacy and false after
 * stop.
 */
package com.evnotor.cameraendoscop.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * J11: frames fed to the recorder reach the muxer's MP4. Robolectric's pass-through codec has
 * 512-byte input buffers, hence the small frame.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameRecorderTest {
    @Test
    public void fedFramesReachTheMuxer() throws Exception {
        File empty = File.createTempFile("empty", ".mp4");
        File video = File.createTempFile("video", ".mp4");
        FrameRecorder none = new FrameRecorder();
        // Started and stopped with no frame in between; the file must stay at 0 bytes.
        none.startLegacy(empty.getAbsolutePath(), 16, 16);
        none.stop();

        FrameRecorder recorder = new FrameRecorder();
        // 16 x 16 output, kept small to fit the codec's input buffers.
        recorder.startLegacy(video.getAbsolutePath(), 16, 16);
        assertTrue(recorder.isRecording());
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888); // scaled to 16x16
        // Five identical frames are enough to make the muxer write data.
        for (int i = 0; i < 5; i++) recorder.feedFrame(frame);
        recorder.stop();
        assertFalse(recorder.isRecording());
        // The empty recording stays at 0 bytes, while the fed one has content.
        assertEquals(0, empty.length());
        assertTrue(video.length() > 0);
    }
}
