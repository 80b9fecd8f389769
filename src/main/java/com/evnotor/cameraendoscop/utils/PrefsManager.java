/*
 * Wraps one private SharedPreferences file holding app settings: onboarding and language flags,
 * the language code, dark mode, preview resolution, photo quality, camera type and premium status.
 * Each getter supplies its own default. Each setter writes with apply(), so the new value is
 * visible to reads at once, but the write to disk happens in the background.
 */
package com.evnotor.cameraendoscop.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single source for all SharedPreferences.
 */
public class PrefsManager {

    /**
     * Values are stored under short literal keys such as "ob" and "rw". Renaming a key makes any
     * value already saved under the old key unreachable, and the getter falls back to its default.
     */
    private final SharedPreferences prefs;

    public PrefsManager(Context ctx) {
        prefs = ctx.getSharedPreferences("usb_cam", Context.MODE_PRIVATE);
    }

    // ── Onboarding ───────────────────────────────────────────────────────────
    public boolean  isOnBoardingDone()            { return prefs.getBoolean("ob", false); }
    public void     setOnBoardingDone(boolean v)  { prefs.edit().putBoolean("ob", v).apply(); }

    // ── Language selection flag ──────────────────────────────────────────────
    public boolean  isLanguageSelected()          { return prefs.getBoolean("lang_sel", false); }
    /**
     * Records only that a choice was made; the chosen code itself is stored separately under
     * "lang".
     */
    public void     setLanguageSelected(boolean v){ prefs.edit().putBoolean("lang_sel", v).apply(); }

    // ── Stored language code ─────────────────────────────────────────────────
    public String   getLanguage()                 { return prefs.getString("lang", ""); }
    public void     setLanguage(String code)      { prefs.edit().putString("lang", code).apply(); }

    // ── Dark mode ────────────────────────────────────────────────────────────
    public boolean  isDarkMode()                  { return prefs.getBoolean("dark", false); }
    public void     setDarkMode(boolean v)        { prefs.edit().putBoolean("dark", v).apply(); }

    // ── Resolution ───────────────────────────────────────────────────────────
    public int      getResW()                     { return prefs.getInt("rw", 640); }
    /**
     * Until setResolution is called, the pair defaults to 640 by 480.
     */
    public int      getResH()                     { return prefs.getInt("rh", 480); }
    /**
     * Width and height are written in one edit, so both values are applied together.
     */
    public void     setResolution(int w, int h)   { prefs.edit().putInt("rw", w).putInt("rh", h).apply(); }
    /**
     * With the defaults this produces "640 x 480".
     */
    public String   getResString()                { return getResW() + " x " + getResH(); }

    // ── Quality ──────────────────────────────────────────────────────────────
    public int      getPhotoQuality()             { return prefs.getInt("q", 90); }
    /**
     * The value is stored as given, with no range check; the default is 90.
     */
    public void     setPhotoQuality(int q)        { prefs.edit().putInt("q", q).apply(); }

    // ── Camera type ──────────────────────────────────────────────────────────
    public String   getSelectedCameraType()       { return prefs.getString("cam", ""); }
    /**
     * The stored string is kept exactly as the caller passes it, and reads fall back to an empty
     * string until it is first set.
     */
    public void     setSelectedCameraType(String t){ prefs.edit().putString("cam", t).apply(); }

    // ── Premium ──────────────────────────────────────────────────────────────
    public boolean  isPremium()                   { return prefs.getBoolean("premium", false); }
    public void     setPremium(boolean v)         { prefs.edit().putBoolean("premium", v).apply(); }
}
