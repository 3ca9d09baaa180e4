// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: no network, no ads.
// A loaded ad is shown as a short toast and closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

public class InterstitialAd {

    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Marked loaded at once without a request; the SDK loads asynchronously.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Toast.makeText(context, "Anúncio", Toast.LENGTH_SHORT).show();
        if (adListener != null) adListener.onAdClosed();
    }
}
