/*
 * Checks that the remove-ads button leaves both purchase flags false when unpaid. It also checks
 * that the AnalyticsLogger date and date-time formats reproduce their stored strings when parsed
 * and formatted again, and that formatDecimal rounds or pads to the requested digits.
 */
package com.melsator.batterymanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsator.batterymanager.view.activity.SettingActivity;
import com.melsator.batterymanager2.R;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void removeAdsUnpaidLeavesPurchaseChecksFalse() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Billing stays unpaid here, so the click must set neither the ads flag nor the VIP flag.
        activity.findViewById(R.id.iv_remove_ads).performClick();
        assertFalse(AppPrefs.isAdsRemoved(activity));
        assertFalse(AppPrefs.isVip(activity));
    }

    @Test
    public void dateFormatsRoundTrip() throws Exception {
        String stored = "00:00:00 25/02/2020";
        // Parsing and formatting again must give back the same text, or stored readings would not
        // match later lookups by day.
        assertEquals(stored, AnalyticsLogger.getDateTimeFormat().format(AnalyticsLogger.getDateTimeFormat().parse(stored)));
        assertEquals("25/02/2020", AnalyticsLogger.getDateFormat().format(AnalyticsLogger.getDateFormat().parse("25/02/2020")));
        // A reading's date-time contains today's day, which the chart query matches.
        assertTrue(AnalyticsLogger.getDateTimeFormat().format(new Date()).endsWith(" " + AnalyticsLogger.getTodayDate()));
    }

    @Test
    public void formatDecimalRoundsToDigits() {
        // Rounds to one digit (88.66 to 88.7) and pads a whole number (45 to 45.0).
        assertEquals("88.7", AnalyticsLogger.formatDecimal("88.66", 1));
        assertEquals("45.0", AnalyticsLogger.formatDecimal("45", 1));
    }
}
