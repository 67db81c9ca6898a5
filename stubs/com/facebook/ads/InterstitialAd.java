// Stand-in for the Facebook Audience Network InterstitialAd: nothing creates or loads one, so it
// never has an ad to show.
package com.facebook.ads;

public class InterstitialAd {
    public boolean isAdLoaded() {
        // Always false in this stub; the real class reports whether an ad has loaded.
        return false;
    }

    public boolean show() {
        return false;
    }
}
