// Stand-in for the Google Mobile Ads SDK's RewardedVideoAdListener: the callbacks RewardedVideoAd
// (stand-in) makes.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    /**
     * The real callback receives a RewardItem; here it takes none.
     */
    void onRewarded();
}
