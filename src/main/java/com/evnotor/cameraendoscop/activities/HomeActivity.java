/*
 * Main menu screen: it shows whether a USB camera is attached, leads to the camera-type, preview,
 * gallery, tools, settings and paywall screens, and shows ads to non-premium users. A
 * UsbCameraManager registered in onCreate reports device events through the Listener callbacks,
 * which repaint the status bar on the UI thread; onDestroy disconnects and unregisters it. The
 * connect, gallery and tools cards each pass through their own preloaded interstitial before
 * navigating. Each startActivity from here sets a flag that onResume consumes to offer the rating
 * dialog after the user comes back.
 */
package com.evnotor.cameraendoscop.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.cameraendoscop.R;
import com.evnotor.cameraendoscop.ads.InterstitialAdManager;
import com.evnotor.cameraendoscop.ads.NativeAdHelper;
import com.evnotor.cameraendoscop.usb.UsbCameraManager;
import com.evnotor.cameraendoscop.utils.PermissionHelper;
import com.evnotor.cameraendoscop.utils.PrefsManager;
import com.evnotor.cameraendoscop.utils.RatingHelper;
import com.google.android.gms.ads.nativead.NativeAd;

public class HomeActivity extends BaseActivity implements UsbCameraManager.Listener {

    /**
     * These keys live in their own SharedPreferences file named by PREF_NAME; KEY_RETURNED links
     * startActivity to onResume, and KEY_RATED suppresses the rating dialog.
     */
    private static final String PREF_NAME = "rate_pref";
    private static final String KEY_COUNT = "open_count";
    private static final String KEY_RATED = "already_rated";
    private static final String KEY_RETURNED = "returned_from_feature";

    private UsbCameraManager usbMgr;
    private TextView tvStatus;
    private LinearLayout layoutStatus;
    private View dotStatus;
    private NativeAd currentNativeAd;

    // Separate interstitial managers for each ad placement.
    private InterstitialAdManager interConnect;
    /**
     * These stay null for premium users, and the card click handlers test for null to skip the ad
     * and navigate directly.
     */
    private InterstitialAdManager interGallery;
    private InterstitialAdManager interTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Runtime permissions are requested up front; a refusal only shows a toast, and the screen
        // keeps working.
        new PermissionHelper(this, granted -> {
            if (!granted) {
                Toast.makeText(this, "Some permissions denied", Toast.LENGTH_LONG).show();
            }
        }).requestIfNeeded();

        usbMgr = new UsbCameraManager(this);
        usbMgr.setListener(this);
        // With automatic permission requests off, this screen's manager serves only to detect
        // cameras and report them to the status bar.
        usbMgr.setAutoRequestPermission(false);
        usbMgr.register();

        layoutStatus = findViewById(R.id.layoutUsbStatus);
        dotStatus = findViewById(R.id.viewStatusDot);
        tvStatus = findViewById(R.id.tvUsbStatus);

        PrefsManager prefs = new PrefsManager(this);
        FrameLayout nativeContainer = findViewById(R.id.nativeAdContainer);
        if (!prefs.isPremium()) {
            // Pre-load each interstitial so it's ready to show on demand.
            interConnect = new InterstitialAdManager("YOUR_INTERSTITIAL_AD_UNIT_ID_CONNECT");
            interGallery = new InterstitialAdManager("YOUR_INTERSTITIAL_AD_UNIT_ID_GALLERY");
            interTools = new InterstitialAdManager("YOUR_INTERSTITIAL_AD_UNIT_ID_TOOLS");
            interConnect.preload(this);
            interGallery.preload(this);
            interTools.preload(this);

            NativeAdHelper.load(this, "YOUR_NATIVE_AD_UNIT_ID_HOME",
                new NativeAdHelper.OnNativeLoaded() {
                    @Override public void onLoaded(NativeAd ad) {
                        // An ad that arrives after the screen is gone is released at once.
                        if (isDestroyed()) { ad.destroy(); return; }
                        currentNativeAd = ad;
                        NativeAdHelper.populateBig(nativeContainer, ad, HomeActivity.this);
                    }
                    @Override public void onFailed() {
                        nativeContainer.setVisibility(View.GONE);
                    }
                });
        } else {
            nativeContainer.setVisibility(View.GONE);
        }

        findViewById(R.id.btnSettings).setOnClickListener(v ->
                startActivity(new Intent(this, SettingsActivity.class)));

        ImageView btnPro = findViewById(R.id.btnPro);
        if (prefs.isPremium()) {
            // Premium users only get a toast telling them they already have Pro.
            btnPro.setOnClickListener(v ->
                    Toast.makeText(this, R.string.already_pro, Toast.LENGTH_SHORT).show());
        } else {
            btnPro.setOnClickListener(v -> {
                Intent i = new Intent(this, PaywallActivity.class);
                // from_home marks this launch; OnBoardingActivity opens the paywall without this
                // extra.
                i.putExtra("from_home", true);
                startActivity(i);
            });
        }

        findViewById(R.id.cardConnect).setOnClickListener(v -> {
            // Show interstitial → then open CameraTypeActivity
            if (interConnect != null) {
                // Navigation runs as the callback passed to show(), so the next screen opens only
                // when the interstitial manager invokes it.
                interConnect.show(this, () ->
                    startActivity(new Intent(this, CameraTypeActivity.class)));
            } else {
                startActivity(new Intent(this, CameraTypeActivity.class));
            }
        });

        // The preview card opens the camera screen directly with no interstitial, while the tools
        // card below opens the same screen behind its own ad.
        findViewById(R.id.cardPreview).setOnClickListener(v ->
                startActivity(new Intent(this, UsbCameraActivity.class)));

        findViewById(R.id.cardGallery).setOnClickListener(v -> {
            if (interGallery != null) {
                interGallery.show(this, () ->
                    startActivity(new Intent(this, GalleryActivity.class)));
            } else {
                startActivity(new Intent(this, GalleryActivity.class));
            }
        });

        findViewById(R.id.cardTools).setOnClickListener(v -> {
            if (interTools != null) {
                interTools.show(this, () ->
                    startActivity(new Intent(this, UsbCameraActivity.class)));
            } else {
                startActivity(new Intent(this, UsbCameraActivity.class));
            }
        });

        findViewById(R.id.cardTest).setOnClickListener(v -> {
            // A manual re-check: findCamera() is queried again and the status bar is repainted to
            // match, even if no USB event arrived.
            if (usbMgr.findCamera() != null) {
                Toast.makeText(this, R.string.camera_connected, Toast.LENGTH_SHORT).show();
                updateStatus(true);
            } else {
                Toast.makeText(this, R.string.camera_no_device, Toast.LENGTH_SHORT).show();
                updateStatus(false);
            }
        });

        checkCam();
    }

    /**
     * Shows the custom rating dialog unless the user is already marked as having rated.
     */
    private void checkCustomRateCondition() {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (prefs.getBoolean(KEY_RATED, false)) return;
        RatingHelper.showCustomRatingDialog(this);
    }

    private void checkCam() {
        updateStatus(usbMgr.findCamera() != null);
    }

    private void updateStatus(boolean connected) {
        if (connected) {
            layoutStatus.setBackgroundResource(R.drawable.bg_status_connected);
            dotStatus.setBackgroundResource(R.drawable.bg_dot_green);
            tvStatus.setText(R.string.camera_connected);
            tvStatus.setTextColor(getColor(R.color.colorSuccess));
        } else {
            layoutStatus.setBackgroundResource(R.drawable.bg_status_disconnected);
            dotStatus.setBackgroundResource(R.drawable.bg_dot_red);
            tvStatus.setText(R.string.camera_no_device);
            tvStatus.setTextColor(getColor(R.color.colorTextSecondary));
        }
    }

    /**
     * Every launch from this screen, including settings and the paywall, passes through here, so
     * the flag is set before the new screen opens and is read when this one resumes.
     */
    @Override
    public void startActivity(Intent intent) {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_RETURNED, true).apply();
        super.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status is refreshed on return because a camera may have been plugged in or unplugged
        // while another screen was on top.
        checkCam();
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (prefs.getBoolean(KEY_RETURNED, false)) {
            // The flag is cleared before the dialog is offered, so one return gives at most one
            // offer. For example, open the gallery and come back, and the dialog is offered once;
            // a later rotation or app switch doesn't set the flag and shows nothing.
            prefs.edit().putBoolean(KEY_RETURNED, false).apply();
            checkCustomRateCondition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnect and unregister run on every destroy, pairing the register() call in onCreate.
        usbMgr.disconnect();
        usbMgr.unregister();
        if (currentNativeAd != null) currentNativeAd.destroy();
    }

    /**
     * Each callback posts its view work through runOnUiThread, so views are touched only on the UI
     * thread, whatever thread the manager calls from.
     */
    @Override public void onDeviceFound(UsbDevice d) { runOnUiThread(() -> updateStatus(true)); }
    @Override public void onDeviceConnected(UsbDevice d, UsbDeviceConnection conn) { runOnUiThread(() -> updateStatus(true)); }
    /**
     * On disconnect the status isn't simply set to false: checkCam() queries again, so a camera
     * still found keeps the connected look.
     */
    @Override public void onDeviceDisconnected() { runOnUiThread(this::checkCam); }
    @Override public void onPermissionDenied() { runOnUiThread(() -> Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show()); }
    @Override public void onError(String m) { runOnUiThread(() -> Toast.makeText(this, "Error: " + m, Toast.LENGTH_SHORT).show()); }
}
