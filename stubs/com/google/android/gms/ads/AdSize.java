/* Stand-in for the Google Mobile Ads SDK (no registry serves it): no network, every load succeeds with a placeholder. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerSize(Context context, int width) {
        return new AdSize();
    }
}
