// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: no network, no ads.
// The banner is a plain grey strip of the ad's height.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int)(adSize.altura * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads nothing, whereas the SDK requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
