/*
 * Shows a fixed list of seven camera kinds in a vertical RecyclerView. Tapping one saves its name
 * in PrefsManager, shows a toast and, after a short delay on the main thread, opens
 * UsbCameraActivity and closes this screen. For non-premium users a small native ad is loaded
 * under the list and kept in currentNativeAd. onDestroy releases that ad together with any launch
 * still waiting in the handler.
 */
package com.evnotor.cameraendoscop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotor.cameraendoscop.R;
import com.evnotor.cameraendoscop.adapters.CameraTypeAdapter;
import com.evnotor.cameraendoscop.ads.NativeAdHelper;
import com.evnotor.cameraendoscop.model.CameraType;
import com.evnotor.cameraendoscop.utils.PrefsManager;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class CameraTypeActivity extends BaseActivity {

    /**
     * Bound to the main looper so the delayed launch runs on the UI thread, and used by this
     * screen alone, so removeCallbacksAndMessages(null) clears only its own pending launch.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only once an ad arrives while the screen is alive; it stays null for premium users or
     * when loading fails.
     */
    private NativeAd currentNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_type);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        RecyclerView rv = findViewById(R.id.recyclerCameraTypes);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // Each entry carries a display name, a subtitle, an icon and two colour ints; the name is
        // what gets saved when the entry is tapped.
        List<CameraType> types = new ArrayList<>();
        types.add(new CameraType("USB Evnotor", "5.5mm/7mm/8mm USB OTG", R.drawable.ic_usb_plug, 0xFF667EEA, 0xFF764BA2));
        types.add(new CameraType("WiFi Evnotor", "Wireless via WiFi", R.drawable.ic_camera_preview, 0xFF06B6D4, 0xFF3B82F6));
        types.add(new CameraType("Borescope", "Industrial inspection", R.drawable.ic_tools, 0xFF10B981, 0xFF3B82F6));
        types.add(new CameraType("Dental Camera", "Intraoral USB", R.drawable.ic_test, 0xFFF59E0B, 0xFFEF4444));
        types.add(new CameraType("Otoscope", "Ear inspection camera", R.drawable.ic_usb_camera, 0xFF8B5CF6, 0xFFEC4899));
        types.add(new CameraType("Microscope USB", "Digital microscope", R.drawable.ic_zoom_in, 0xFF06B6D4, 0xFF8B5CF6));
        types.add(new CameraType("Other UVC Camera", "Any USB Video Class", R.drawable.ic_usb_plug, 0xFF6B7280, 0xFF374151));

        CameraTypeAdapter adapter = new CameraTypeAdapter(types);
        adapter.setOnClick((t, pos) -> {
            // The name string, not the list position, is stored, so reordering this list doesn't
            // change what a saved choice refers to.
            new PrefsManager(this).setSelectedCameraType(t.getName());
            Toast.makeText(this, "Selected: " + t.getName(), Toast.LENGTH_SHORT).show();
            // The 600 ms delay lets the toast appear before this screen finishes.
            // UsbCameraActivity replaces this screen instead of stacking on top of it. A later tap
            // replaces a launch still pending, so the camera screen opens once.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                startActivity(new Intent(this, UsbCameraActivity.class));
                finish();
            }, 600);
        });
        rv.setAdapter(adapter);

        FrameLayout nativeContainer = findViewById(R.id.nativeAdContainer);
        // Premium users never request an ad, and the container is hidden so the empty slot takes
        // no room.
        if (!new PrefsManager(this).isPremium()) {
            NativeAdHelper.load(this, "YOUR_NATIVE_AD_UNIT_ID_CAMERA_TYPE",
                new NativeAdHelper.OnNativeLoaded() {
                    @Override public void onLoaded(NativeAd ad) {
                        // An ad that arrives after the screen is gone is released at once.
                        if (isDestroyed()) { ad.destroy(); return; }
                        currentNativeAd = ad;
                        NativeAdHelper.populateSmall(nativeContainer, ad, CameraTypeActivity.this);
                    }
                    @Override public void onFailed() { nativeContainer.setVisibility(View.GONE); }
                });
        } else {
            nativeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the delay opens no camera screen.
        handler.removeCallbacksAndMessages(null);
        if (currentNativeAd != null) currentNativeAd.destroy();
    }
}
