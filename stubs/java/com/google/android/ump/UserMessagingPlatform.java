/* Stand-in for Google's User Messaging Platform consent SDK (not served here): consent information updates, no form is required and ads may be requested. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Always reports success, allows ads and shows no form, unlike the real SDK, where these depend on
 * the user's consent status.
 */
public final class UserMessagingPlatform {
    private static final ConsentInformation INFO = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener success,
                                             OnConsentInfoUpdateFailureListener failure) {
            new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
        }

        @Override public boolean canRequestAds() { return true; }
    };

    public static ConsentInformation getConsentInformation(Context context) { return INFO; }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
