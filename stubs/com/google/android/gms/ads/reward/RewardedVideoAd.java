// Stand-in for the Google Mobile Ads SDK's rewarded video: a load succeeds at once and a shown
// video plays through and grants its reward (onRewarded). No network use.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        listener.onRewardedVideoAdLoaded();
    }

    public void show() {
        // Only onRewarded fires; the real ad also reports open, start and close.
        listener.onRewarded();
    }
}
