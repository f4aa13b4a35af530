/* Stand-in for the Google Mobile Ads SDK (no registry serves it): no network, every load succeeds with a placeholder. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Runs an ad's load callback on the main looper, never inside the load call itself. */
    public static void deliver(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
