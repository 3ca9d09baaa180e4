// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: no network, no ads.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Fixed at 50 dp here; the SDK sizes smart banners by screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int altura;

    private AdSize(int altura) {
        this.altura = altura;
    }
}
