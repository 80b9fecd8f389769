/* Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls. Every ad request ends in "no fill". */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        StandIn.post(() -> listener.onAdFailedToLoad(new LoadAdError(StandIn.ERROR_CODE_NO_FILL, "No fill.")));
    }

    public static class Builder {
        private AdListener listener = new AdListener() { };

        public Builder(Context context, String adUnitId) { }
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener l) { return this; }
        public Builder withAdListener(AdListener l) { listener = l; return this; }
        public AdLoader build() { return new AdLoader(listener); }
    }
}
