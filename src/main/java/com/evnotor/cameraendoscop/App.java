/*
 * Runs once at process start to apply the saved theme preference app-wide and initialize the
 * shared billing instance.
 */
package com.evnotor.cameraendoscop;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.evnotor.cameraendoscop.billing.BillingManager;
import com.evnotor.cameraendoscop.utils.PrefsManager;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Apply saved dark mode setting globally
        PrefsManager prefs = new PrefsManager(this);
        // Set before any activity exists so each opens in the stored theme; false forces light
        // mode rather than following the system setting.
        AppCompatDelegate.setDefaultNightMode(prefs.isDarkMode()
                ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO);

        // Initialize BillingManager
        BillingManager.getInstance().init(this);
    }
}
