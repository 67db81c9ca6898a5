// Stand-in for the Google Mobile Ads SDK's native-ad loader: no native ad ever fills, so every
// load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL). No network use.
package com.google.android.gms.ads;

import android.content.Context;

public class AdLoader {
    public static final int ERROR_CODE_NO_FILL = 3;
    private final AdListener listener;

    /**
     * Ignores both arguments; the real AdLoader is built through AdLoader.Builder.
     */
    public AdLoader(Context context, String adUnitId, AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }
}
