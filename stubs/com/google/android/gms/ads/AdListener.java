/* Stand-in for the ad SDK, which is not rebuilt here: hears the outcome of an ad load. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
