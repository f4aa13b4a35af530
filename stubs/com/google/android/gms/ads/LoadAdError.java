/* Stand-in for the Google Mobile Ads SDK (no registry serves it): no network, every load succeeds with a placeholder. */
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
