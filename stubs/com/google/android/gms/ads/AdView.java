/* Stand-in for the ad SDK, which is not rebuilt here: a banner that stays empty. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no ad service here, so no ad is shown. */
    public void loadAd(AdRequest adRequest) {
    }
}
