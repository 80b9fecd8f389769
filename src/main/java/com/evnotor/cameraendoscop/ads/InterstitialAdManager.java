package com.evnotor.cameraendoscop.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * One interstitial placement: preloads an ad, shows it before the next screen, and preloads the
 * next one once it is used.
 */
public class InterstitialAdManager {
    private final String adUnitId;
    private InterstitialAd ad;

    public InterstitialAdManager(String adUnitId) { this.adUnitId = adUnitId; }

    public void preload(Activity activity) {
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(),
                new InterstitialAd.InterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(@NonNull InterstitialAd loaded) { ad = loaded; }
                    @Override public void onAdFailedToLoad(@NonNull LoadAdError error) { ad = null; }
                });
    }

    /** Runs next after the ad is dismissed or fails to show, or at once when none is loaded. */
    public void show(Activity activity, Runnable next) {
        if (ad == null) { next.run(); return; }
        InterstitialAd showing = ad;
        ad = null;
        showing.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override public void onAdDismissedFullScreenContent() { next.run(); preload(activity); }
            @Override public void onAdFailedToShowFullScreenContent(@NonNull AdError error) { next.run(); preload(activity); }
        });
        showing.show(activity);
    }
}
