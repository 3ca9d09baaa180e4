/*
 * Wraps the Google Mobile Ads calls that the activities use. It starts the SDK with the app id,
 * adds a banner to the layout's adView container, and keeps one interstitial that reloads itself.
 * initIntersticial has to run before showIntersticial, because showIntersticial reads the
 * interstitial field directly.
 */
package br.com.ixvatra.jogodavelha;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdsMob {

    private Activity contexto;
    private InterstitialAd mInterstitialAd;

    public AdsMob(Activity contexto) {
        this.contexto = contexto;
    }

    public void initApp() {
        MobileAds.initialize(contexto, contexto.getString(R.string.ads_id_app));
    }

    public void initBanner() {
        initBanner(AdSize.SMART_BANNER);
    }

    public void initBanner(AdSize adSize) {
        // The current content view must contain a LinearLayout with id adView, and the banner is
        // appended to it.
        LinearLayout layout = (LinearLayout)contexto.findViewById(R.id.adView);
        AdView mAdView = new AdView(contexto);
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId(contexto.getString(R.string.ads_id_banner));
        mAdView.loadAd(new AdRequest.Builder().build());
        layout.addView(mAdView);
    }

    public void initIntersticial() {
        mInterstitialAd = new InterstitialAd(this.contexto);
        mInterstitialAd.setAdUnitId(contexto.getString(R.string.ads_id_intersticial));
        // Reloading after each close keeps a fresh ad ready for the next show call.
        mInterstitialAd.setAdListener(new AdListener(){ @Override public void onAdClosed() { requestNewInterstitial(); } });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void showIntersticial() {
        // If no ad has finished loading yet, the call does nothing and nothing is queued for
        // later.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

}
