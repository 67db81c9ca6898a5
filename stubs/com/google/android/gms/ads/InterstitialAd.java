// Stand-in for the Google Mobile Ads SDK's InterstitialAd: a load succeeds at once (onAdLoaded)
// and a shown ad closes at once (onAdClosed). No network use.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        // Closes even when nothing was loaded, while the real ad then shows nothing.
        loaded = false;
        listener.onAdClosed();
    }
}
