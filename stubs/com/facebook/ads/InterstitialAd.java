// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here. Every load answers
// "no fill" through onError and no ad is ever loaded, so screens go on as with no ad.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // Fails at once; the SDK fetches asynchronously.
            listener.onError(this, new AdError(1, "No fill"));
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
