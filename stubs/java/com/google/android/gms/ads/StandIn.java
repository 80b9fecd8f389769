/* Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls. Every ad request ends in "no fill". */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** What the stand-in answers: results come later, on the main thread; a load finds no ad. */
public final class StandIn {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static void noFill(AdLoadCallback<?> callback) {
        post(() -> callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.")));
    }
}
