/* Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls. Every ad request ends in "no fill". */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(int code, String message) {
        this.message = message;
    }

    public String getMessage() { return message; }
}
