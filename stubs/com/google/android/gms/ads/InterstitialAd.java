// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here. Every load answers "no fill"
// through onAdFailedToLoad and no ad is ever loaded, so screens go on as with no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private static final int NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            // Fails at once; the SDK loads asynchronously.
            adListener.onAdFailedToLoad(NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
