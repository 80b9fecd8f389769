/*
 * Shared parent of the app's screens: before the base context is attached, it reads the saved
 * language from PrefsManager and, when one is set, wraps the context through LocaleHelper so that
 * resources resolve in that language.
 */
package com.evnotor.cameraendoscop.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.evnotor.cameraendoscop.utils.LocaleHelper;
import com.evnotor.cameraendoscop.utils.PrefsManager;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Apply the app-selected locale before any view is inflated.
        Context context = newBase;
        String lang = new PrefsManager(newBase).getLanguage();
        if (lang != null && !lang.isEmpty()) {
            context = LocaleHelper.setLocale(newBase, lang);
        }
        super.attachBaseContext(context);
    }
}
