/*
 * Static helpers for the screens' ads. Every native ad goes through loadGoogleNativeAdLayout,
 * which hides the given box when ads are removed in AppPrefs or when loading fails. A rewarded
 * video plays as soon as it loads and credits one gem. Both kinds get their request from
 * buildRequest, which chooses personalised or non-personalised ads from the consent status.
 */
package app.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melsator.batterymanager.utils.AnalyticsLogger;
import com.melsator.batterymanager.utils.AppPrefs;
import com.melsator.batterymanager2.R;

import java.util.Date;

import app.battery.core.db.BatteryDatabase;

/**
 * The screens' ad glue: native ads in their ad boxes, and the rewarded video that earns gems.
 */
public class NativeAdLoader {

    /**
     * Makes the same call as load; both pass button as false, so the two differ only in name.
     */
    public static void loadNativeAdRandom(LinearLayout box, Activity activity, boolean large, boolean media) {
        loadGoogleNativeAdLayout(box, activity, large, media, false);
    }

    public static void load(LinearLayout box, Activity activity, boolean large, boolean media) {
        loadGoogleNativeAdLayout(box, activity, large, media, false);
    }

    /**
     * The one native-ad path. The box is hidden when ads are removed or when no ad fills; the
     * flags only shape a filled ad's layout.
     */
    public static void loadGoogleNativeAdLayout(final LinearLayout box, Activity activity, boolean large, boolean media, boolean button) {
        // Checked before any loader is built, so once ads are removed this path makes no request
        // at all.
        if (AppPrefs.isAdsRemoved(activity)) {
            box.setVisibility(View.GONE);
            return;
        }
        // The ad unit id comes from string resources. The only callback given is for failure, and
        // it hides the box.
        new AdLoader(activity, activity.getString(R.string.ads_native_g), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                box.setVisibility(View.GONE);
            }
        }).loadAd(buildRequest(activity));
    }

    /**
     * Plays the video once it loads. Its reward adds a gem, records a watched video for today and
     * sends "action_update_gem", which refreshes the gem count and the video dots.
     */
    public static void showRewardedVideoAd(final Activity activity, String adUnitId) {
        // A new ad object on each call, so every call loads and shows its own video.
        final RewardedVideoAd videoAd = new RewardedVideoAd(activity);
        videoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                videoAd.show();
            }

            @Override
            public void onRewarded() {
                // Reads the current count through AppPrefs and writes count + 1 back to
                // "my_settings" under "gem", so 3 gems become 4.
                activity.getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit()
                        .putInt("gem", AppPrefs.getGemCount(activity) + 1).apply();
                BatteryDatabase database = BatteryDatabase.getInstance(activity);
                // Matching open() and close() keep the database's open count balanced, so the file
                // stays open for any other caller still using it.
                database.open();
                // Today's date as dd/MM/yyyy, the exact text that countVideosToday matches on.
                database.insertVideo(AnalyticsLogger.getDateFormat().format(new Date()));
                database.close();
                activity.sendBroadcast(new Intent("action_update_gem"));
            }
        });
        videoAd.loadAd(adUnitId, buildRequest(activity));
    }

    /**
     * In the network extras, "npa" set to "1" asks the ads SDK for non-personalised ads.
     */
    public static Bundle buildNonPersonalizedExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    // The same consent rule as MainActivity.loadInterstitialAd.
    private static AdRequest buildRequest(Context context) {
        // Asks for personalised ads when the user consented to them or when the location is known
        // to be outside the EEA. Otherwise, including when the location is unknown, the
        // non-personalised extras are added.
        if (ConsentInformation.getInstance(context).getConsentStatus().equals(ConsentStatus.PERSONALIZED)
                || !ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
            return new AdRequest.Builder().build();
        }
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, buildNonPersonalizedExtras())
                .build();
    }
}
