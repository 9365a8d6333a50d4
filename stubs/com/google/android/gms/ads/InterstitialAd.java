/* Stand-in for the ad SDK, which is not rebuilt here: every load fails, as no ad service answers. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /** The SDK's code for a request that got no ad. */
    private static final int NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /** No ad service reads it here. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null)
            adListener.onAdFailedToLoad(NO_FILL);
    }
}
