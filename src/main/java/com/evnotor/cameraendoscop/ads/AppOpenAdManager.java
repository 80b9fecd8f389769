/*
 * Holds at most one loaded app-open ad. load fills the field asynchronously, and showIfReady
 * empties it before showing, so each loaded ad is shown once and another show needs a new load
 * call first.
 */
package com.evnotor.cameraendoscop.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads one app-open ad and shows it once; the Runnable continues the flow after it.
 */
public class AppOpenAdManager {
    private static final String AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID";

    private AppOpenAd ad;

    public void load(Activity activity) {
        AppOpenAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override public void onAdLoaded(@NonNull AppOpenAd loaded) { ad = loaded; }
                    @Override public void onAdFailedToLoad(@NonNull LoadAdError error) { ad = null; }
                });
    }

    public boolean isReady() { return ad != null; }

    public void showIfReady(Activity activity, Runnable onDone) {
        // With nothing loaded, the flow continues at once instead of waiting for a load.
        if (ad == null) { onDone.run(); return; }
        AppOpenAd showing = ad;
        // Clearing the field before show means a second call during display runs onDone
        // immediately rather than reusing this ad.
        ad = null;
        showing.setFullScreenContentCallback(new FullScreenContentCallback() {
            // Dismissal and show failure both continue the same flow.
            @Override public void onAdDismissedFullScreenContent() { onDone.run(); }
            @Override public void onAdFailedToShowFullScreenContent(@NonNull AdError error) { onDone.run(); }
        });
        showing.show(activity);
    }
}
