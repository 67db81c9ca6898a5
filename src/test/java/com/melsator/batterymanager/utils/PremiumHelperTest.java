/*
 * Checks that removing ads depends on the billing result. An unpaid purchase shows a failure
 * toast, leaves the flag unset and sends no broadcast. A paid one sets the flag and broadcasts
 * "action_update_gem".
 */
package com.melsator.batterymanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.melsator.batterymanager2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import billing.PlayBilling;

@RunWith(RobolectricTestRunner.class)
public class PremiumHelperTest {

    /**
     * The paid flag is static, so it is reset after each test to keep later tests unpaid.
     */
    @After
    public void unpaid() {
        PlayBilling.setPaidForTest(false);
    }

    @Test
    public void onlyPaidPurchaseRemovesAds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PremiumHelper.openRemoveAds(activity);
        assertFalse(AppPrefs.isAdsRemoved(activity));
        assertEquals(activity.getString(R.string.ads_purchase_failed), ShadowToast.getTextOfLatestToast());
        // A failed purchase must not tell other screens to refresh.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());

        PlayBilling.setPaidForTest(true);
        PremiumHelper.openRemoveAds(activity);
        assertTrue(AppPrefs.isAdsRemoved(activity));
        assertEquals("action_update_gem", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
