package com.evnotor.cameraendoscop.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotor.cameraendoscop.R;
import com.evnotor.cameraendoscop.ads.AppOpenAdManager;
import com.evnotor.cameraendoscop.ads.ConsentHelper;
import com.evnotor.cameraendoscop.utils.LocaleHelper;
import com.evnotor.cameraendoscop.utils.PrefsManager;
import com.google.android.gms.ads.MobileAds;

/**
 * Splash flow:
 *   1. Start the logo animation and run the consent flow.
 *   2. Initialize the Mobile Ads SDK and load an app-open ad only when ads
 *      may be requested.
 *   3. After 2 500 ms, show the app-open ad if it is ready and navigate from
 *      its callback; otherwise go straight to the next screen.
 */
public class SplashActivity extends BaseActivity {

    private static final long SPLASH_MIN_MS = 2500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppOpenAdManager appOpenAd;
    /**
     * Guards navigateWithAd so that navigation happens at most once per activity instance, and
     * not after it is destroyed.
     */
    private boolean navigated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView imgIcon = findViewById(R.id.imgSplashIcon);
        TextView tvTitle = findViewById(R.id.tvSplashTitle);
        TextView tvSubtitle = findViewById(R.id.tvSplashSubtitle);

        AnimatorSet iconAnim = new AnimatorSet();
        iconAnim.playTogether(
                ObjectAnimator.ofFloat(imgIcon, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(imgIcon, View.SCALE_X, 0.5f, 1f),
                ObjectAnimator.ofFloat(imgIcon, View.SCALE_Y, 0.5f, 1f)
        );
        iconAnim.setDuration(800);
        iconAnim.setInterpolator(new DecelerateInterpolator());
        iconAnim.start();

        AnimatorSet titleAnim = new AnimatorSet();
        titleAnim.playTogether(
                ObjectAnimator.ofFloat(tvTitle, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(tvTitle, View.TRANSLATION_Y, 30f, 0f)
        );
        titleAnim.setDuration(600);
        titleAnim.setStartDelay(400);
        titleAnim.start();

        AnimatorSet subtitleAnim = new AnimatorSet();
        subtitleAnim.playTogether(
                ObjectAnimator.ofFloat(tvSubtitle, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(tvSubtitle, View.TRANSLATION_Y, 20f, 0f)
        );
        subtitleAnim.setDuration(600);
        subtitleAnim.setStartDelay(700);
        subtitleAnim.start();

        // The delay starts only after consent resolves, so the splash lasts the consent time plus
        // SPLASH_MIN_MS. When ads may not be requested, appOpenAd stays null and the ad is
        // skipped.
        ConsentHelper.request(this, canRequestAds -> {
            if (canRequestAds) {
                MobileAds.initialize(this, initStatus -> { });
                appOpenAd = new AppOpenAdManager();
                appOpenAd.load(this);
            }
            handler.postDelayed(
                    this::navigateWithAd, SPLASH_MIN_MS
            );
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left or rotated during the delay opens nothing, also when consent answers
        // later; a recreated one waits anew.
        handler.removeCallbacksAndMessages(null);
        navigated = true;
    }

    private void navigateWithAd() {
        if (navigated) return;
        navigated = true;

        PrefsManager prefs = new PrefsManager(this);
        Intent next;
        // If no language has been chosen yet, the language picker opens; once one is chosen,
        // onboarding opens instead.
        if (!prefs.isLanguageSelected()) {
            // Auto-detect device language and set it, then still show language picker
            String deviceLang = LocaleHelper.getDeviceLanguage();
            // A device language that is not supported is not stored, and the picker opens in
            // either case.
            if (LocaleHelper.isSupported(deviceLang)) {
                prefs.setLanguage(deviceLang);
            }
            next = new Intent(this, LanguageActivity.class);
        } else {
            next = new Intent(this, OnBoardingActivity.class);
        }

        if (appOpenAd != null && appOpenAd.isReady()) {
            // While the ad is showing, navigation waits for its callback.
            appOpenAd.showIfReady(this, () -> go(next));
        } else {
            go(next);
        }
    }

    private void go(Intent intent) {
        startActivity(intent);
        finish();
        // Called after finish so that the fade replaces the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
