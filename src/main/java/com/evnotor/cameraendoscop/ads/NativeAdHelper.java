/*
 * Fetches native ads through an AdLoader and hands each result to the caller's callback. The
 * caller can then pass the ad to populateBig or populateSmall, which share one path: inflate the
 * chosen NativeAdView layout, fill and register the asset views, attach the ad, and replace
 * whatever the container held.
 */
package com.evnotor.cameraendoscop.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evnotor.cameraendoscop.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads native ads and binds them into the big (home) or small (camera types) ad layout.
 */
public class NativeAdHelper {

    public interface OnNativeLoaded {
        void onLoaded(NativeAd ad);
        void onFailed();
    }

    /**
     * onLoaded receives each loaded NativeAd and onFailed each load error; the caller decides
     * which layout the ad goes into.
     */
    public static void load(Activity activity, String adUnitId, OnNativeLoaded callback) {
        new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(callback::onLoaded)
                .withAdListener(new AdListener() {
                    @Override public void onAdFailedToLoad(@NonNull LoadAdError error) { callback.onFailed(); }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public static void populateBig(FrameLayout container, NativeAd ad, Activity activity) {
        populate(container, ad, activity, R.layout.layout_native_ad_big);
    }

    public static void populateSmall(FrameLayout container, NativeAd ad, Activity activity) {
        populate(container, ad, activity, R.layout.layout_native_ad_small);
    }

    private static void populate(FrameLayout container, NativeAd ad, Activity activity, int layout) {
        // Inflated with attachToRoot false, so the view joins the container only after it is
        // filled.
        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(layout, container, false);
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        TextView cta = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_icon);

        headline.setText(ad.getHeadline());
        adView.setHeadlineView(headline);
        body.setText(ad.getBody());
        // Optional assets that the ad lacks are hidden, so empty text or icon views take no space.
        body.setVisibility(ad.getBody() == null ? View.GONE : View.VISIBLE);
        adView.setBodyView(body);
        cta.setText(ad.getCallToAction());
        cta.setVisibility(ad.getCallToAction() == null ? View.GONE : View.VISIBLE);
        adView.setCallToActionView(cta);
        if (ad.getIcon() != null) icon.setImageDrawable(ad.getIcon().getDrawable());
        icon.setVisibility(ad.getIcon() == null ? View.GONE : View.VISIBLE);
        adView.setIconView(icon);
        // Runs after every asset view is registered, so the ad binds to the views set above.
        adView.setNativeAd(ad);

        // Removing old views first keeps one ad in the container, even when it is populated again.
        container.removeAllViews();
        container.addView(adView);
        // The container may have been hidden when an earlier load failed, so it is made visible
        // here.
        container.setVisibility(View.VISIBLE);
    }
}
