/*
 * Shows a live preview from a USB camera on a TextureView and lets the user save the current frame
 * as a photo or record a video. Streaming needs two separate events: the renderer's surface
 * becoming available, and the USB manager reporting a device with an open connection. Each event
 * calls tryStartStreamer, which acts only once the surface is available and the pending device and
 * connection fields are both set. Recording attaches a FrameRecorder to the streamer, and stopping
 * detaches it. Pause, disconnect and destroy stop recording before stopping the preview.
 */
package com.evnotor.cameraendoscop.activities;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.cameraendoscop.R;
import com.evnotor.cameraendoscop.usb.CameraRenderer;
import com.evnotor.cameraendoscop.usb.FrameRecorder;
import com.evnotor.cameraendoscop.usb.UsbCameraManager;
import com.evnotor.cameraendoscop.usb.UsbCameraStreamer;
import com.evnotor.cameraendoscop.utils.MediaStoreHelper;
import com.evnotor.cameraendoscop.utils.PrefsManager;

import java.io.File;
import java.util.Locale;

/**
 * UI work in the listener callbacks below is posted through runOnUiThread, so the callbacks may be
 * invoked from any thread.
 */
public class UsbCameraActivity extends BaseActivity implements UsbCameraManager.Listener {
    private static final String TAG = "UsbCameraActivity";
    private TextureView               textureView;
    private LinearLayout              layoutNoCamera;
    private ImageView                 btnRecord, btnCapture;
    private TextView                  tvRecordTimer, tvResolution;
    private PrefsManager              prefs;
    private UsbCameraManager          usbMgr;
    private CameraRenderer            renderer;
    private UsbCameraStreamer         streamer;
    private FrameRecorder             frameRecorder;
    private Uri                       videoUri;
    private boolean                   recording;
    private long                      recStart;
    /**
     * Set by onDeviceConnected and cleared on disconnect. They are held so that tryStartStreamer
     * can still start the stream later if the surface was not ready when the device connected.
     */
    private UsbDevice                 pendingDevice;
    private UsbDeviceConnection       pendingConnection;
    /**
     * Drives the once-a-second recording timer on the main thread. stopRec and onDestroy both
     * clear its queued callbacks.
     */
    private final Handler             timerH = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        // Keeps the display awake while this screen is showing, since a preview or recording can
        // run without touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_usb_camera);

        prefs          = new PrefsManager(this);
        textureView    = findViewById(R.id.textureView);
        layoutNoCamera = findViewById(R.id.layoutNoCamera);
        btnRecord      = findViewById(R.id.btnRecord);
        btnCapture     = findViewById(R.id.btnCapture);
        tvRecordTimer  = findViewById(R.id.tvRecordTimer);
        tvResolution   = findViewById(R.id.tvResolution);
        tvResolution.setText(prefs.getResString());

        // Renderer
        renderer = new CameraRenderer(textureView);
        // A ready surface is one of the two streaming conditions. On ready, the activity looks for
        // a camera and also tries to start at once, in case a device connected before the surface
        // existed.
        renderer.setOnReady(new CameraRenderer.OnReady() {
            @Override
            public void onReady(SurfaceTexture st) {
                Log.d(TAG, "Surface ready, finding camera...");
                findCam();
                tryStartStreamer();
            }
            @Override
            public void onGone() { Log.d(TAG, "Surface gone"); }
        });

        // USB Manager
        usbMgr = new UsbCameraManager(this);
        usbMgr.setListener(this);
        usbMgr.register();

        // Streamer
        streamer = new UsbCameraStreamer();
        // A started stream hides the no-camera overlay. Stream errors are shown as a short toast
        // on the UI thread.
        streamer.setCallback(new UsbCameraStreamer.Callback() {
            @Override public void onStreamStarted() {
                runOnUiThread(() -> showNoCamera(false));
            }
            @Override public void onStreamError(String m) {
                runOnUiThread(() -> Toast.makeText(UsbCameraActivity.this,
                        "Stream: " + m, Toast.LENGTH_SHORT).show());
            }
        });

        // Buttons
        findViewById(R.id.btnBack).setOnClickListener(v -> {
            // Recording is stopped before finishing so the video entry is finalized rather than
            // left open.
            if (recording) stopRec();
            finish();
        });
        btnCapture.setOnClickListener(v -> {
            // getBitmap returns null while the TextureView has no surface. A non-null bitmap is
            // recycled after saving, whether or not the save succeeded.
            Bitmap bmp = textureView.getBitmap();
            if (bmp != null) {
                Uri u = MediaStoreHelper.saveImage(this, bmp, prefs.getPhotoQuality());
                if (u != null) Toast.makeText(this, R.string.photo_saved, Toast.LENGTH_SHORT).show();
                else Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
                bmp.recycle();
            } else Toast.makeText(this, "No preview", Toast.LENGTH_SHORT).show();
        });
        btnRecord.setOnClickListener(v -> {
            if (recording) stopRec(); else startRec();
        });
        findViewById(R.id.btnZoomIn).setOnClickListener(v -> {
            renderer.zoomIn();
            // US locale with one decimal keeps the separator a dot, e.g. a zoom of 1.5 reads
            // "Zoom: 1.5x".
            Toast.makeText(this, String.format(Locale.US, "Zoom: %.1fx", renderer.getZoom()),
                    Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.btnZoomOut).setOnClickListener(v -> {
            renderer.zoomOut();
            Toast.makeText(this, String.format(Locale.US, "Zoom: %.1fx", renderer.getZoom()),
                    Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * This only requests USB permission for the first camera found. Streaming itself starts from
     * onDeviceConnected, not from here.
     */
    private void findCam() {
        UsbDevice d = usbMgr.findCamera();
        if (d != null) { usbMgr.requestPermission(d); }
        else showNoCamera(true);
    }

    /**
     * The UI is switched to the recording state first. If any later step throws, the catch block
     * undoes each step: it deletes the MediaStore entry, stops the recorder, detaches it from the
     * streamer and restores the buttons and timer.
     */
    private void startRec() {
        btnCapture.setVisibility(View.GONE);
        btnRecord.setImageResource(R.drawable.bg_button_rec_stop);
        tvRecordTimer.setVisibility(View.VISIBLE);
        try {
            int w = prefs.getResW(), h = prefs.getResH();
            Log.d(TAG, "startRec: " + w + "x" + h);
            frameRecorder = new FrameRecorder();
            // From API 29 the video is written through a new MediaStore entry opened in write
            // mode. Older versions write straight to a file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                videoUri = MediaStoreHelper.createVideoEntry(this);
                if (videoUri == null) throw new Exception("MediaStore create failed");
                Log.d(TAG, "Video URI: " + videoUri);
                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(videoUri, "w");
                if (pfd == null) throw new Exception("PFD null");
                frameRecorder.start(pfd, w, h);
            } else {
                File f = MediaStoreHelper.getLegacyVideoFile();
                Log.d(TAG, "Video file: " + f.getAbsolutePath());
                frameRecorder.startLegacy(f.getAbsolutePath(), w, h);
            }
            // The recorder is attached only after it started, so the streamer is never handed a
            // recorder whose start threw.
            streamer.setFrameRecorder(frameRecorder);
            recording = true;
            // elapsedRealtime is monotonic, so the timer is not affected by wall-clock changes.
            recStart = SystemClock.elapsedRealtime();
            tick();
            Toast.makeText(this, R.string.recording_started, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Recording started OK");
        } catch (Exception e) {
            Log.e(TAG, "startRec FAILED", e);
            Toast.makeText(this, "Record error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            // On the legacy path videoUri stays null, so only a MediaStore entry is ever deleted
            // here.
            if (videoUri != null) { MediaStoreHelper.deleteEntry(this, videoUri); videoUri = null; }
            if (frameRecorder != null) { frameRecorder.stop(); frameRecorder = null; }
            streamer.clearFrameRecorder();
            recording = false;
            btnCapture.setVisibility(View.VISIBLE);
            btnRecord.setImageResource(R.drawable.bg_button_rec_start);
            tvRecordTimer.setVisibility(View.GONE);
        }
    }

    /**
     * The guard lets back, pause, disconnect and destroy all call this without double-stopping.
     * The flag is cleared first, and the recorder is detached from the streamer before it is
     * stopped.
     */
    private void stopRec() {
        if (!recording) return;
        recording = false;
        Log.d(TAG, "stopRec");
        streamer.clearFrameRecorder();
        try {
            if (frameRecorder != null) { frameRecorder.stop(); frameRecorder = null; }
            MediaStoreHelper.finalizeVideo(this, videoUri);
            Toast.makeText(this, R.string.video_saved, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Video saved: " + videoUri);
        } catch (Exception e) {
            Log.e(TAG, "stopRec failed", e);
            // A failed stop or finalize removes the incomplete entry instead of leaving a broken
            // video in the gallery.
            if (videoUri != null) MediaStoreHelper.deleteEntry(this, videoUri);
        }
        videoUri = null;
        btnCapture.setVisibility(View.VISIBLE);
        btnRecord.setImageResource(R.drawable.bg_button_rec_start);
        tvRecordTimer.setVisibility(View.GONE);
        // Drops the pending timer tick so it cannot repost itself.
        timerH.removeCallbacksAndMessages(null);
    }

    /**
     * The first update comes one second after start. Each run reposts itself every 1000 ms until
     * recording becomes false. Example: 125 s elapsed gives "● 02:05". Minutes are not capped at
     * 59, so 3725 s shows "62:05".
     */
    private void tick() {
        timerH.postDelayed(new Runnable() {
            @Override public void run() {
                if (!recording) return;
                long s = (SystemClock.elapsedRealtime() - recStart) / 1000;
                tvRecordTimer.setText(String.format(Locale.US, "● %02d:%02d", s/60, s%60));
                timerH.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * The visibility change is posted to the UI thread, so callers on any thread can use this.
     */
    private void showNoCamera(boolean show) {
        runOnUiThread(() -> layoutNoCamera.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    /**
     * Finding a device alone does nothing here; only a connected device with its connection can
     * start the stream.
     */
    @Override public void onDeviceFound(UsbDevice d) {}

    @Override
    public void onDeviceConnected(UsbDevice dev, UsbDeviceConnection conn) {
        Log.d(TAG, "onDeviceConnected: device=" + dev.getDeviceName() 
                + " rendererAvail=" + renderer.isAvail()
                + " streaming=" + streamer.isStreaming());
        // The fields are stored before posting, so a surface that becomes ready later can still
        // use them.
        pendingDevice     = dev;
        pendingConnection = conn;
        runOnUiThread(() -> {
            showNoCamera(false);
            tvResolution.setText(prefs.getResString());
            Toast.makeText(this, R.string.camera_connected, Toast.LENGTH_SHORT).show();
            tryStartStreamer();
        });
    }

    /**
     * Starts streaming only if the surface is available, no stream is running, and both a device
     * and a connection are pending. The skip reason reports the first failed check in that order;
     * e.g. with no surface and no device it shows "Surface not ready". The renderer is sized to
     * the saved resolution before starting. A thrown exception is shown as a toast instead of
     * closing the activity.
     */
    private void tryStartStreamer() {
        boolean avail = renderer.isAvail();
        boolean streaming = streamer.isStreaming();
        boolean hasDev = pendingDevice != null;
        boolean hasConn = pendingConnection != null;
        
        Log.d(TAG, "tryStartStreamer: avail=" + avail + 
                   " streaming=" + streaming + 
                   " dev=" + hasDev + 
                   " conn=" + hasConn);

        if (!avail || streaming || !hasDev || !hasConn) {
            String reason = !avail ? "Surface not ready" : 
                            (streaming ? "Already streaming" : 
                            (!hasDev ? "No USB device" : "No USB connection"));
            Toast.makeText(this, "Streamer skip: " + reason, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            Toast.makeText(this, "Starting UVC stream...", Toast.LENGTH_SHORT).show();
            
            int w = prefs.getResW(), h = prefs.getResH();
            renderer.updateCameraSize(w, h);
            streamer.startPreview(pendingDevice, pendingConnection,
                    renderer.getSurface(), w, h);
        } catch (Exception e) {
            Log.e(TAG, "startPreview crashed", e);
            Toast.makeText(this, "Stream crash: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDeviceDisconnected() {
        // Recording stops before the preview so the video is finalized while frames can still be
        // handled. The pending fields are cleared so a later surface-ready event will not stream
        // from the removed device.
        runOnUiThread(() -> {
            showNoCamera(true);
            if (recording) stopRec();
            streamer.stopPreview();
            pendingDevice = null; pendingConnection = null;
        });
    }

    @Override
    public void onPermissionDenied() {
        runOnUiThread(() -> {
            showNoCamera(true);
            Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
        });
    }

    @Override public void onError(String m) {
        runOnUiThread(() -> Toast.makeText(this, "Error: " + m, Toast.LENGTH_SHORT).show());
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs only when the surface already exists; otherwise onReady calls findCam itself once
        // the surface is ready.
        if (renderer.isAvail()) findCam();
    }

    @Override protected void onPause() {
        super.onPause();
        if (recording) stopRec();
        // The pending device and connection are kept, so a resume can stream again without a new
        // connection event.
        streamer.stopPreview();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Queued ticks are cleared even when no recording is active, since stopRec returns early
        // in that case.
        timerH.removeCallbacksAndMessages(null);
        if (recording) stopRec();
        streamer.stopPreview();
        // The connection is closed before the manager stops listening for USB events.
        usbMgr.disconnect();
        usbMgr.unregister();
    }
}
