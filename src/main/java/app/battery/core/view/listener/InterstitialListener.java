/*
 * Ad listener that, each time an interstitial closes, passes the stored activity to
 * MainActivity.reloadInterstitialAd.
 */
package app.battery.core.view.listener;

import com.google.android.gms.ads.AdListener;
import com.melsator.batterymanager.view.activity.MainActivity;

/**
 * The main screen's interstitial listener: once an ad is closed the next one is loaded.
 */
public class InterstitialListener extends AdListener {

    public MainActivity mainActivity;

    public InterstitialListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onAdClosed() {
        // This is a static call that takes the stored activity, so the listener keeps no ad state
        // of its own.
        MainActivity.reloadInterstitialAd(mainActivity);
    }
}
