/*
 * Wraps reads of the private "my_settings" store in typed getters. Each getter pairs one key with
 * the default it returns when that key was never written. Every getter goes through prefs(), so
 * all of them share one file with the screens that write it, such as VipActivity and
 * PremiumHelper. If a key is renamed on the writing side, the getter here quietly falls back to
 * its default.
 */
package com.melsator.batterymanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsator.batterymanager2.R;

/**
 * Reads the "my_settings" preferences. The screens write the keys themselves.
 */
public class AppPrefs {

    /**
     * Looked up on every call rather than held in a field, so each getter sees the current
     * in-memory values, including ones just stored with apply() elsewhere.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("my_settings", Context.MODE_PRIVATE);
    }

    public static String getTempUnit(Context context) {
        // The default comes from a string resource, so it is the localised C_degree text; storing
        // the F_degree text switches the unit.
        return prefs(context).getString("temp_unit", context.getString(R.string.C_degree));
    }

    public static boolean isNotiOn(Context context) {
        return prefs(context).getBoolean("noti_on", true);
    }

    public static boolean isChargeHistoryOn(Context context) {
        return prefs(context).getBoolean("setting_charge_history_on", true);
    }

    public static boolean isPowerSaverOn(Context context) {
        return prefs(context).getBoolean("power_saver_on", false);
    }

    public static boolean isTempRemindOn(Context context) {
        return prefs(context).getBoolean("temp_remind_on", true);
    }

    public static boolean isLowBatteryOn(Context context) {
        return prefs(context).getBoolean("low_battery_stat", true);
    }

    public static int getLowBatteryLevel(Context context) {
        // The default 20 matches slider progress 3 under the progress*5+5 rule in
        // BatteryLevelSeekListener.
        return prefs(context).getInt("low_battery", 20);
    }

    public static int getWarningFrequency(Context context) {
        // The default 30 matches slider progress 5 under the same rule.
        return prefs(context).getInt("warning_frequent", 30);
    }

    /** In °C. */
    public static float getWarningTemperature(Context context) {
        return prefs(context).getFloat("warning_temperature", 45f);
    }

    public static String getLanguage(Context context) {
        return prefs(context).getString("language", context.getString(R.string.en));
    }

    public static boolean isVipShown(Context context) {
        return prefs(context).getBoolean("vip_shown", false);
    }

    /** In the AnalyticsLogger.getDateTimeFormat() pattern; "" before the first insert. */
    public static String getLastDbUpdate(Context context) {
        return prefs(context).getString("last_db_update", "");
    }

    public static int getGemCount(Context context) {
        // Starts at 0; ControlFragmentTest expects 1 after one watch-video tap.
        return prefs(context).getInt("gem", 0);
    }

    /** Stored only by a paid VIP purchase. */
    public static boolean isVip(Context context) {
        return prefs(context).getBoolean("is_vip", false);
    }

    /** Stored only by a paid remove-ads purchase. */
    public static boolean isAdsRemoved(Context context) {
        return prefs(context).getBoolean("ads_removed", false);
    }
}
