/*
 * Robolectric tests for the camera screen: connecting a USB camera, the no-camera overlay, zoom,
 * photo capture and video recording. Each test opens the screen from the home card, and where a
 * preview is needed it hands the TextureView a surface by calling the activity's own listener.
 * Devices and permissions are set on the shadow UsbManager, and permission answers arrive as
 * broadcasts to UsbPermissionReceiver. Results are read from toasts, log lines, the overlay's
 * visibility and the media store.
 */
package com.evnotor.cameraendoscop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.evnotor.cameraendoscop.usb.UsbPermissionReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J8 connection, J9 preview and zoom, J10 photo, J11 video on the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class UsbCameraTest {

    @Before
    public void setUp() { Screens.reset(); }

    /**
     * Opens the camera screen the way a user would, through the preview card on home.
     */
    private static Activity cameraScreen() {
        Activity home = Screens.home();
        home.findViewById(R.id.cardPreview).performClick();
        return Screens.follow(home);
    }

    /** The host's part: the TextureView's surface becomes available. */
    private static void giveSurface(Activity camera) {
        TextureView view = camera.findViewById(R.id.textureView);
        // Calls the listener the activity registered with a 640 x 480 size, so its surface-ready
        // path runs; this requires the activity to have set a listener.
        SurfaceTexture st = new SurfaceTexture(0);
        view.setSurfaceTexture(st);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 480);
        Screens.idle(0);
    }

    private static int overlay(Activity camera) {
        // VISIBLE means the screen shows that no camera is connected; GONE means a camera is in
        // use.
        return camera.findViewById(R.id.layoutNoCamera).getVisibility();
    }

    private static void permissionResult(UsbDevice device, boolean granted) {
        // An explicit broadcast aimed at the receiver's component, carrying the device and the
        // granted flag the same way UsbManager reports a permission answer.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbPermissionReceiver.ACTION)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), UsbPermissionReceiver.class))
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        Screens.idle(0);
    }

    @Test
    public void noCameraShowsOverlay() {
        Activity camera = cameraScreen();
        // With no USB device present, a ready surface must still leave the overlay shown.
        giveSurface(camera);
        assertEquals(View.VISIBLE, overlay(camera));
    }

    @Test
    public void grantedCameraConnectsStreamsUntilUsbfsAndDetachShowsOverlay() {
        UsbDevice device = Screens.camera();
        // The device is added with permission already granted, so the screen connects with no
        // request.
        shadowOf(Screens.usb()).addOrUpdateUsbDevice(device, true);
        Activity camera = cameraScreen();
        giveSurface(camera);
        assertTrue(ShadowToast.showedToast(camera.getString(R.string.camera_connected)));
        assertEquals(View.GONE, overlay(camera));
        // Probe/commit went through the connection; alt setting 2, which holds the endpoint that
        // streams, needs usbfs, which is not here.
        assertTrue(ShadowLog.getLogsForTag("UsbCameraStreamer").stream().anyMatch(l -> l.msg.startsWith("nativeSetInterface alt=2: -")));
        // The stream fails with a negative error code in the message; the toast text itself is the
        // failure message if the pattern does not match.
        assertTrue(Screens.toast(), Screens.toast().matches("Stream: Failed to set alt setting: -\\d+"));

        // Detaching the device must bring back the overlay.
        Screens.detach(device);
        assertEquals(View.VISIBLE, overlay(camera));
    }

    @Test
    public void permissionResultConnectsOrToastsDenial() {
        UsbDevice device = Screens.camera();
        // Added without permission, so opening the screen must not connect.
        shadowOf(Screens.usb()).addOrUpdateUsbDevice(device, false);
        Activity camera = cameraScreen();
        giveSurface(camera);
        assertFalse(ShadowToast.showedToast(camera.getString(R.string.camera_connected)));

        // A denied answer gives the denial toast and keeps the overlay.
        permissionResult(device, false);
        assertEquals(camera.getString(R.string.camera_permission_denied), Screens.toast());
        assertEquals(View.VISIBLE, overlay(camera));

        // Permission is granted on the manager before the granted answer is sent, so both report
        // the same state when the screen connects.
        shadowOf(Screens.usb()).addOrUpdateUsbDevice(device, true);
        permissionResult(device, true);
        assertTrue(ShadowToast.showedToast(camera.getString(R.string.camera_connected)));
        assertEquals(View.GONE, overlay(camera));
    }

    @Test
    public void zoomStepsBetweenOneAndFive() {
        Activity camera = cameraScreen();
        // Nine presses are more than the eight half-steps from 1.0 to 5.0, so the zoom must stop
        // at 5.0.
        for (int i = 0; i < 9; i++) camera.findViewById(R.id.btnZoomIn).performClick();
        assertEquals("Zoom: 5.0x", Screens.toast());
        camera.findViewById(R.id.btnZoomOut).performClick();
        // One step out from 5.0 gives 4.5, which shows the step is 0.5.
        assertEquals("Zoom: 4.5x", Screens.toast());
        // Nine more steps from 4.5 would reach 0.0, so ending at 1.0 shows the lower bound.
        for (int i = 0; i < 9; i++) camera.findViewById(R.id.btnZoomOut).performClick();
        assertEquals("Zoom: 1.0x", Screens.toast());
    }

    @Test
    public void captureWithoutPreviewToasts() {
        // No surface is given, so capture has no frame to save and only toasts.
        Activity camera = cameraScreen();
        camera.findViewById(R.id.btnCapture).performClick();
        assertEquals("No preview", Screens.toast());
    }

    @Test
    public void captureSavesPreviewFrame() {
        Activity camera = cameraScreen();
        // With a surface, capture saves one image to the media store.
        giveSurface(camera);
        camera.findViewById(R.id.btnCapture).performClick();
        assertEquals(camera.getString(R.string.photo_saved), Screens.toast());
        assertEquals(1, com.evnotor.cameraendoscop.utils.MediaStoreHelper.getSavedImages(camera).size());
    }

    @Test
    public void recordShowsTimerAndStopSavesVideo() {
        Activity camera = cameraScreen();
        // Starting a recording shows the timer and hides the capture button until it stops.
        camera.findViewById(R.id.btnRecord).performClick();
        assertEquals(camera.getString(R.string.recording_started), Screens.toast());
        TextView timer = camera.findViewById(R.id.tvRecordTimer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.btnCapture).getVisibility());
        // After 1000 ms the timer reads one second, as "● 00:01".
        Screens.idle(1000);
        assertEquals("● 00:01", timer.getText().toString());
        // A second tap stops the recording, hides the timer and saves one video.
        camera.findViewById(R.id.btnRecord).performClick();
        assertEquals(camera.getString(R.string.video_saved), Screens.toast());
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(1, com.evnotor.cameraendoscop.utils.MediaStoreHelper.getSavedVideos(camera).size());
    }
}
