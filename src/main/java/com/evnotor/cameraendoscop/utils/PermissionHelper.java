package com.evnotor.cameraendoscop.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runtime-permissions helper.
 */
public class PermissionHelper {

    private final ComponentActivity activity;
    private final Callback callback;
    private final ActivityResultLauncher<String[]> launcher;

    public interface Callback {
        void onResult(boolean allGranted);
    }

    public PermissionHelper(@NonNull ComponentActivity activity,@Nullable Callback callback) {
        this.activity = activity;
        this.callback = callback;

        // registerForActivityResult must run before the activity reaches STARTED, so construct
        // this helper in onCreate or as a field initializer.
        launcher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::handleResult
        );
    }

    // ── Which permissions are needed ─────────────────────────────────────────

    /**
     * Returns the runtime permissions required by this app.
     */
    public static String[] getRequired() {
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.CAMERA);

        // Android 13+ splits media into separate read permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.add(Manifest.permission.READ_MEDIA_IMAGES);
            list.add(Manifest.permission.READ_MEDIA_VIDEO);
        }
        list.add(Manifest.permission.RECORD_AUDIO);

        return list.toArray(new String[0]);
    }

    // ── State check ───────────────────────────────────────────────────────────

    public static boolean hasAll(@NonNull Context ctx) {
        // This checks the same list as getMissing, but against any context, without needing an
        // instance.
        for (String p : getRequired()) {
            if (ContextCompat.checkSelfPermission(ctx, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public String[] getMissing() {
        List<String> missing = new ArrayList<>();
        for (String p : getRequired()) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing.toArray(new String[0]);
    }

    // ── Request ───────────────────────────────────────────────────────────────

    /**
     * Launches the system permission dialog for missing permissions,
     * or reports success right away if none are missing.
     */
    public void requestIfNeeded() {
        String[] missing = getMissing();
        // When nothing is missing, no dialog is shown and the callback gets true synchronously.
        if (missing.length == 0) {
            if (callback != null) callback.onResult(true);
        } else {
            launcher.launch(missing);
        }
    }

    // ── Result handling ───────────────────────────────────────────────────────

    private void handleResult(Map<String, Boolean> results) {
        // Only the requested, previously missing permissions appear in the map, so earlier grants
        // do not affect this result. An empty map, from a cancelled request, yields false.
        boolean allGranted = !results.isEmpty();
        for (Boolean granted : results.values()) {
            if (!granted) { allGranted = false; break; }
        }
        if (callback != null) callback.onResult(allGranted);
    }
}
