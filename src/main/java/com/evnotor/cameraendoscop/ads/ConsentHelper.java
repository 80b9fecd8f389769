package com.evnotor.cameraendoscop.ads;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Runs the consent flow: updates the consent information, shows the form when one is required,
 * then answers whether ads may be requested. A failed update still answers from what is known.
 */
public class ConsentHelper {

    public interface Callback { void onResult(boolean canRequestAds); }

    public static void request(Activity activity, Callback callback) {
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(activity);
        info.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                        formError -> callback.onResult(info.canRequestAds())),
                error -> callback.onResult(info.canRequestAds()));
    }
}
