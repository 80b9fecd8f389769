package com.evnotor.cameraendoscop.usb;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * Applies a matrix to the TextureView so a landscape camera buffer shows upright and fills the
 * view width, then adds mirror, rotation and zoom.
 */
public class CameraRenderer implements TextureView.SurfaceTextureListener {

    private final TextureView tv;

    private SurfaceTexture surface;
    private boolean avail  = false;
    private int   camW, camH;
    private float zoom   = 1.0f;
    private float rot    = 0f;    // degrees, 0 = none
    private boolean mirror = false;

    private OnReady readyL;

    public interface OnReady {
        void onReady(SurfaceTexture s);
        void onGone();
    }

    public CameraRenderer(TextureView tv) {
        this.tv = tv;
        tv.setSurfaceTextureListener(this);
    }

    public void setOnReady(OnReady l) { this.readyL = l; }

    /**
     * Cập nhật kích thước camera — gọi khi biết real preview size
     */
    public void updateCameraSize(int w, int h) {
        // The size is stored even before the surface exists, and onSurfaceTextureAvailable applies
        // it later.
        this.camW = w;
        this.camH = h;
        if (surface != null) {
            surface.setDefaultBufferSize(w, h);
        }
        xform();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture s, int w, int h) {
        this.surface = s;
        this.avail   = true;
        // The buffer size is set before onReady so the consumer starts on the camera size, not the
        // view size.
        if (camW > 0 && camH > 0) {
            s.setDefaultBufferSize(camW, camH);
        }
        xform();
        if (readyL != null) readyL.onReady(s);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture s, int w, int h) {
        xform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture s) {
        // surface still points at the old texture after this, so check isAvail() before using
        // getSurface().
        avail = false;
        if (readyL != null) readyL.onGone();
        return true; // Để TextureView tự release
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture s) { /* every frame */ }

    /**
     * ------------------------------------------------------------------
     * MA TRẬN BIẾN ĐỔI — Core display engine
     * ------------------------------------------------------------------
     * Camera sensor thường ở chế độ landscape (VD: 1920×1080)
     *
     * Bước 1: Scale theo tỉ lệ camera W/H so với View
     * Bước 2: Rotate 90° (landscape → portrait)
     * Bước 3: Scale theo viewWidth / camH để lấp đầy chiều rộng View
     * Bước 4: Mirror (nếu bật)
     * Bước 5: Xoay thêm theo rot
     * Bước 6: Zoom
     */
    private void xform() {
        // The view has no size before layout; onSurfaceTextureSizeChanged runs this again once it
        // is measured.
        if (tv == null || tv.getWidth() == 0 || tv.getHeight() == 0) return;

        int vw = tv.getWidth();
        int vh = tv.getHeight();
        float cx = vw / 2f;
        float cy = vh / 2f;

        // Each post call applies after the ones before it, all around the view centre, so the
        // mirror flips the already rotated picture.
        Matrix m = new Matrix();

        // Example: view 720×1280, camera 1920×1080. sx=2.667 and sy=0.844 undo the stretch back to
        // 1920×1080. Rotated, that spans 1080×1920, and ratio 720/1080=0.667 brings it to
        // 720×1280.
        if (camW > 0 && camH > 0) {
            // Bước 1: Scale view coordinates → camera W/H ratio
            float sx = (float) camW / vw;
            float sy = (float) camH / vh;
            m.setScale(sx, sy, cx, cy);

            // Bước 2: Rotate 90° clockwise để convert landscape → portrait
            m.postRotate(90f, cx, cy);

            // Bước 3: Scale về pixel của View (portrait mode)
            float ratio = (float) vw / camH;   // vw == view width, camH == original height
            m.postScale(ratio, ratio, cx, cy);

        }

        // Bước 4: Mirror nếu bật (scale x = -1 quanh tâm)
        if (mirror) m.postScale(-1f, 1f, cx, cy);

        // Bước 5: User rotate thêm
        if (rot != 0f) m.postRotate(rot, cx, cy);

        // Bước 6: Zoom
        if (zoom != 1f) m.postScale(zoom, zoom, cx, cy);

        tv.setTransform(m);
    }

    // ==================================================================
    // Public controls
    // ==================================================================
    public void zoomIn()  { if (zoom < 5f) { zoom += 0.5f; xform(); } }
    /**
     * Zoom moves in 0.5 steps between 1.0 and 5.0. Both ends are exact in float, so the
     * comparisons hold.
     */
    public void zoomOut() { if (zoom > 1f) { zoom -= 0.5f; xform(); } }

    /** Chụp ảnh = lấy bitmap từ TextureView */
    public Bitmap captureFrame() {
        // getBitmap() may return null while the surface texture is not available.
        return tv != null ? tv.getBitmap() : null;
    }

    public float getZoom()         { return zoom; }
    public boolean isAvail()       { return avail; }
    public SurfaceTexture getSurface() { return surface; }
}
