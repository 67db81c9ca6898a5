/*
 * Drives MainActivity through its tabs, drawer, rating dialogs, back handling, VIP offer,
 * charge-time estimate and gem broadcast. The helpers share the field a: start sends a 50 %
 * discharging reading and builds the activity into it, and click, settle and next all act on it.
 * next reports the next started activity as a class name, or as an action and data for implicit
 * intents. Timing checks advance the looper clock by explicit milliseconds. Static fields on
 * MainActivity, such as the interstitial and the efficiency and capacity values, are shared across
 * tests.
 */
package com.melsator.batterymanager.view.activity;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.battery.core.view.listener.InterstitialListener;
import com.melsator.batterymanager.utils.AppPrefs;
import com.melsator.batterymanager.view.customview.NaviTabBar.NavigationTabBar;
import com.melsator.batterymanager2.R;
import com.willy.ratingbar.BaseRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    MainActivity a;
    /**
     * next() renders an e-mail intent as its action plus its mailto data.
     */
    static final String MAIL = Intent.ACTION_SENDTO + " mailto:";

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void battery(int level, int status, int current) {
        // The current is set before the broadcast, so the estimate computed on the broadcast reads
        // it.
        shadowOf(app.getSystemService(android.os.BatteryManager.class)).setIntProperty(BATTERY_PROPERTY_CURRENT_NOW, current);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_PRESENT, true)
                .putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_STATUS, status).putExtra(EXTRA_PLUGGED, status == 2 ? 1 : 0)
                .putExtra(EXTRA_TEMPERATURE, 300).putExtra(EXTRA_VOLTAGE, 4000));
        idle(0);
    }

    // lets the drawer's slide finish (the frame that would run computeScroll is not drawn here)
    void settle() {
        idle(1000);
        a.drawerLayout.computeScroll();
        idle(0);
    }

    void start() {
        battery(50, BATTERY_STATUS_DISCHARGING, 0);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
    }

    void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle(0);
    }

    // the next started screen's class, or the action and data of an intent (unwrapped from a chooser)
    String next() {
        Intent i = shadowOf(a).getNextStartedActivity();
        // "none" lets a test assert that a click started nothing.
        if (i == null) return "none";
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        // Explicit intents are named by class; implicit ones by action and data, with a null data
        // printed as "null".
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("my_settings", 0);
    }

    @Test
    public void tabsShowTheirPages() {
        start();
        NavigationTabBar ntb = a.findViewById(R.id.ntb);
        String[] titles = {"Home", "Control", "History", "Chart", "Discovery"};
        assertEquals(5, ntb.getChildCount());
        // Going backwards means each click moves the selection away from the tab clicked before.
        // (i + 1) % 5 is that tab, and for the first click it is tab 0, the one selected at start.
        for (int i = 4; i >= 0; i--) {
            ViewGroup tab = (ViewGroup) ntb.getChildAt(i);
            assertEquals(titles[i], ((TextView) tab.getChildAt(1)).getText().toString());
            tab.performClick();
            idle(0);
            assertEquals(i, a.viewPager.getCurrentItem());
            assertEquals(i, a.tabIndex);
            assertTrue(tab.isSelected() && !ntb.getChildAt((i + 1) % 5).isSelected());
        }
        // The pager hands out the same fragment instance the activity keeps in its field.
        assertSame(a.historyFragment, a.pagerAdapter.getItem(3));
        // a recreated screen, as after a rotation, still updates the home page it shows
        a = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        battery(60, BATTERY_STATUS_DISCHARGING, 0);
        assertTrue(a.homeFragment.levelText.isShown());
        assertEquals("60%", a.homeFragment.levelText.getText().toString());
    }

    @Test
    public void drawerMenuOpensItsScreens() {
        start();
        View d = a.drawerLayout;
        click(d, R.id.iv_menu);
        settle();
        assertTrue(a.drawerLayout.isDrawerOpen(Gravity.START));
        click(d, R.id.ln_history);
        assertEquals(InfoActivity.class.getName(), next());
        click(d, R.id.ln_batt_usage);
        // Nothing resolves the power-usage intent yet, so the click starts nothing; once a resolve
        // entry is added, the same click starts it.
        assertEquals("none", next());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY),
                ShadowResolveInfo.newResolveInfo("Usage", "com.android.settings", "Usage"));
        click(d, R.id.ln_batt_usage);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY + " null", next());
        click(d, R.id.ln_feedback);
        assertEquals(MAIL, next());
        click(d, R.id.ln_share);
        assertEquals(Intent.ACTION_SEND + " null", next());
        click(d, R.id.ln_policy);
        assertEquals(PrivacyActivity.class.getName(), next());
        click(d, R.id.ln_remove_ads);
        // Unpaid, the remove-ads item leaves the flag unset and its row visible.
        assertFalse(AppPrefs.isAdsRemoved(a));
        assertEquals(View.VISIBLE, a.removeAdsLayout.getVisibility());
        click(d, R.id.ln_vip);
        assertEquals(VipActivity.class.getName(), next());
        click(d, R.id.iv_settings);
        assertEquals(SettingActivity.class.getName(), next());
    }

    @Test
    public void rateDialogNamesStarsAndSubmitsAboveFourToStore() {
        start();
        click(a.drawerLayout, R.id.ln_rate);
        Dialog d = ShadowDialog.getLatestDialog();
        BaseRatingBar bar = d.findViewById(R.id.simpleRatingBar);
        String[] names = {"Very bad", "Not good", "Quite OK", "Good", "Excellent"};
        for (int i = 1; i <= 5; i++) {
            bar.setRating(i);
            assertEquals(names[i - 1], ((TextView) d.findViewById(R.id.text_rate)).getText().toString());
        }
        // The bar is left at 5 by the loop, which goes to the store page; 4 stars sends e-mail
        // instead.
        d.findViewById(R.id.ln_submit).performClick();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + a.getPackageName(), next());
        bar.setRating(4);
        d.findViewById(R.id.ln_submit).performClick();
        assertEquals(MAIL, next());
    }

    // re-opens the quit sheet until its 30 % rating prompt comes up
    View rateShown() {
        View rate = a.quitDialog.findViewById(R.id.ln_rate);
        // The prompt appears at random, so the sheet is reopened up to 80 times; at 30 % per try,
        // 80 misses in a row are vanishingly unlikely.
        for (int i = 0; i < 80 && rate.getVisibility() != View.VISIBLE; i++) {
            a.quitDialog.dismiss();
            a.quitDialog.show();
            idle(0);
        }
        // While the rating prompt shows, the quit row is hidden.
        assertEquals(View.GONE, a.quitDialog.findViewById(R.id.ln_quit).getVisibility());
        return rate;
    }

    void rate(int stars, String opens) {
        ((BaseRatingBar) a.quitDialog.findViewById(R.id.simpleRatingBar)).setRating(stars);
        click(a.quitDialog.findViewById(R.id.ln_rate), R.id.tv_submit);
        assertEquals(opens, next());
        // The chosen rating is stored under "rate_app".
        assertEquals(stars, prefs().getInt("rate_app", 0));
    }

    @Test
    public void backClosesDrawerThenPagesThenQuitSheet() {
        start();
        boolean[] shown = {false};
        // The subclass flags when the ad closes and keeps the default close handling.
        MainActivity.adMobInterstitial.setAdListener(new InterstitialListener(a) {
            @Override
            public void onAdClosed() {
                shown[0] = true;
                super.onAdClosed();
            }
        });
        a.drawerLayout.openDrawer(Gravity.START);
        settle();
        // Back first closes the open drawer and stays on page 0.
        a.onBackPressed();
        settle();
        assertFalse(a.drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals(0, a.viewPager.getCurrentItem());
        // From page 0, back moves the pager to the last page, 4, and shows no ad yet.
        a.onBackPressed();
        assertEquals(4, a.viewPager.getCurrentItem());
        assertFalse(shown[0]);
        // From page 4, back shows the interstitial; once it closes the ad is loaded again, and the
        // quit sheet opens after a short delay.
        a.onBackPressed();
        assertTrue(shown[0] && MainActivity.adMobInterstitial.isLoaded());
        idle(300);
        assertTrue(a.quitDialog.isShowing());

        View rate = rateShown();
        TextView title = a.quitDialog.findViewById(R.id.tv_title);
        // The title counts down from 4, and the quit row returns after 4000 ms.
        assertEquals("Rate our application (4)", title.getText().toString());
        idle(4000);
        assertEquals(View.VISIBLE, a.quitDialog.findViewById(R.id.ln_quit).getVisibility());
        // Here 3 stars open e-mail, and once a rating is stored the prompt never comes back over
        // 20 reopens.
        rate(3, MAIL);
        assertEquals(View.GONE, rate.getVisibility());
        for (int i = 0; i < 20; i++) {
            a.quitDialog.dismiss();
            a.quitDialog.show();
            idle(0);
            assertEquals(View.GONE, rate.getVisibility());
        }
        // Clearing "rate_app" makes the prompt eligible again; in this sheet 4 stars open the
        // store.
        prefs().edit().putInt("rate_app", 0).commit();
        rateShown();
        rate(4, Intent.ACTION_VIEW + " market://details?id=" + a.getPackageName());

        click(rate.getRootView(), R.id.tv_cancel);
        assertFalse(a.quitDialog.isShowing());
        a.quitDialog.show();
        click(rate.getRootView(), R.id.tv_quit);
        // Quitting starts ExitScreen and finishes the main screen.
        assertEquals(ExitScreen.class.getName(), next());
        assertTrue(a.isFinishing());
    }

    @Test
    public void vipOfferAtStartUpLeadsOnAndBuyingStaysUnpaid() {
        VipActivity v = Robolectric.buildActivity(VipActivity.class,
                new Intent(app, VipActivity.class).putExtra("intent_vip_start_up", true)).setup().get();
        // Opening with the start-up extra marks the VIP offer as shown.
        assertTrue(AppPrefs.isVipShown(v));
        v.findViewById(R.id.tv_buy).performClick();
        assertFalse(AppPrefs.isVip(v));
        assertEquals(app.getString(R.string.main_vip_unpaid), ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.iv_close).performClick();
        // Closing the offer continues to MainActivity and finishes the offer screen.
        assertEquals(MainActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
        assertTrue(v.isFinishing());
    }

    // a faster charger gives the shorter time; whole hours keep their hours
    @Test
    public void timeToFullFollowsCurrentAndKeepsWholeHours() {
        start();
        // These static values stay set after this test, so the expected times below depend on
        // them.
        MainActivity.chargeEfficiency = 0.65;
        MainActivity.dischargeEfficiency = 0.65;
        MainActivity.batteryCapacity = 3000;
        // unplugged at full reads as at 99 %, not as an infinite time
        battery(99, BATTERY_STATUS_DISCHARGING, 0);
        String at99 = a.homeFragment.timeLeft.getText().toString();
        battery(100, BATTERY_STATUS_DISCHARGING, 0);
        assertEquals(at99, a.homeFragment.timeLeft.getText().toString());
        battery(40, BATTERY_STATUS_CHARGING, 2500000);
        // 2.5 A at 40 % gives 01h 42m, and 0.3 A gives the longer 06h 49m; the strings are pinned
        // rather than derived here.
        assertEquals("01h 42m", a.homeFragment.timeLeft.getText().toString());
        battery(40, BATTERY_STATUS_CHARGING, 300000);
        assertEquals("06h 49m", a.homeFragment.timeLeft.getText().toString());
        MainActivity.batteryCapacity = 2640;
        battery(40, BATTERY_STATUS_CHARGING, 1000000);
        // With 2640 mAh at 1 A the estimate is a whole two hours, and its hours are kept as 02h
        // 00m.
        assertEquals("02h 00m", a.homeFragment.timeLeft.getText().toString());
        battery(100, BATTERY_STATUS_CHARGING, 1000000);
        // At 100 % while charging, the time left prints minutes only.
        assertEquals("1m", a.homeFragment.timeLeft.getText().toString());
    }

    // a row shown again by the gem broadcast brings its divider back
    @Test
    public void gemBroadcastShowsDividerWithARow() {
        // With both VIP and ads removed, both rows are hidden, so the divider between them is gone
        // at start.
        prefs().edit().putBoolean("is_vip", true).putBoolean("ads_removed", true).commit();
        start();
        assertEquals(View.GONE, a.lineView.getVisibility());
        prefs().edit().putBoolean("ads_removed", false).commit();
        // The gem broadcast makes the screen re-read the flags, bringing back the remove-ads row
        // and its divider while the VIP row stays hidden.
        app.sendBroadcast(new Intent("action_update_gem"));
        idle(0);
        assertEquals(View.GONE, a.vipLayout.getVisibility());
        assertEquals(View.VISIBLE, a.removeAdsLayout.getVisibility());
        assertEquals(View.VISIBLE, a.lineView.getVisibility());
    }
}
