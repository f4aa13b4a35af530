/* Stand-in for the Google Mobile Ads SDK (no registry serves it): no network, every load succeeds with a placeholder. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner: once loaded it shows a plain "Ad" strip. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /** Any unit id is accepted. */
    public void setAdUnitId(String adUnitId) {
    }

    /** The placeholder strip fills the width it is given. */
    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
        AdRequest.deliver(() -> {
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(Color.rgb(255, 236, 179));
            label.setTextColor(Color.BLACK);
            removeAllViews();
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
        });
    }
}
