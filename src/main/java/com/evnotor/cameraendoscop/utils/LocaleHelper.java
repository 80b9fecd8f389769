/*
 * Switches the app's language by building a Context configured with the chosen locale, and lists
 * the six accepted language codes that isSupported checks against.
 */
package com.evnotor.cameraendoscop.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleHelper {

    /** Apply locale to any context and return the localized context. */
    public static Context setLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        // Also changes the process-wide default locale, so getDeviceLanguage afterwards returns
        // this code rather than the device's.
        Locale.setDefault(locale);

        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocales(new LocaleList(locale));
        config.setLocale(locale);

        // Callers must use the returned context, because the passed-in context keeps its old
        // configuration.
        return context.createConfigurationContext(config);
    }

    /** Get device language. */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Supported language codes. */
    public static String[] getSupportedLanguages() {
        return new String[]{"en", "ar", "fr", "es", "de", "pt"};
    }

    /**
     * Exact, case-sensitive match, so "EN", "en-US" and null all return false.
     */
    public static boolean isSupported(String code) {
        for (String lang : getSupportedLanguages()) {
            if (lang.equals(code)) return true;
        }
        return false;
    }
}
