/*
 * Builds an AdMob interstitial for the given context, reading its ad unit id from string resources
 * and attaching the caller's listener. setInterstitialAd must run before requestNewInterstitial,
 * since only it creates mInterstitialAd.
 */
package com.ralvotra.internet.speed.test;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManager {

    public InterstitialAd mInterstitialAd;
    Context context;

    public AdsManager(Context context) {
        this.context = context;
    }

    public void setInterstitialAd(AdListener adListener) {
        mInterstitialAd = new InterstitialAd(context);
        String adUnitId = context.getString(R.string.intrstital_ad_unit_id);
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAd.setAdListener(adListener);

        // Loads the first ad at once; later calls to requestNewInterstitial reload the same ad
        // object.
        requestNewInterstitial();
    }

    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
