/* Stand-in for the Google Mobile Ads SDK (no registry serves it): no network, every load succeeds with a placeholder. */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** The placeholder native ad: headline, body and call to action; no icon, price, stars, store or advertiser. */
public class NativeAd {
    public String getHeadline() {
        return "Sample ad";
    }

    public String getBody() {
        return "A placeholder ad from the ads stand-in.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
