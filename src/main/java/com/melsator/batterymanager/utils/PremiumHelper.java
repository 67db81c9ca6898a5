/*
 * Runs the remove-ads purchase through PlayBilling. Only when the purchase reports success does it
 * record the result in "my_settings" and broadcast so that open screens can refresh.
 */
package com.melsator.batterymanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.melsator.batterymanager2.R;

import billing.PlayBilling;

public class PremiumHelper {

    /**
     * Buys the remove-ads product. Unpaid, the user is told and nothing changes; paid, it stores
     * "ads_removed" and sends "action_update_gem", which hides the remove-ads and VIP rows.
     */
    public static void openRemoveAds(Activity activity) {
        if (!PlayBilling.purchase(activity, "remove_ads")) {
            Toast.makeText(activity, R.string.ads_purchase_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // apply() updates the in-memory preferences at once, so receivers of the broadcast below
        // already read ads_removed as true.
        activity.getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("ads_removed", true).apply();
        activity.sendBroadcast(new Intent("action_update_gem"));
    }
}
