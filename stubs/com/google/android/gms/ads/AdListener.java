/* Stand-in for the Google Mobile Ads SDK (no registry serves it): no network, every load succeeds with a placeholder. */
package com.google.android.gms.ads;

/** The stand-in never closes an ad, so onAdClosed is never called. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
