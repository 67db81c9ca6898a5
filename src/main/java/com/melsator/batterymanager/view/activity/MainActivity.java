/*
 * Runs the app's main screen: a five-page pager, a side drawer, ad slots, and rating and exit
 * dialogs, with battery data flowing from system broadcasts into the home page's widgets. Each
 * ACTION_BATTERY_CHANGED broadcast updates the level, voltage, temperature, status text,
 * animations and time estimate, and adds a database reading at most once per five minutes.
 * Estimates come from static coefficients: onCreate fills chargeTimeFactor and batteryCapacity,
 * updateChargeRate fills chargeHoursFactor, and updateRemainingTime reads them through
 * calcChargeHours and calcDischargeHours. Receivers are registered in a callback posted after the
 * pager gets its adapter, and are unregistered in onDestroy.
 */
package com.melsator.batterymanager.view.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.nativeads.NativeAdLoader;
import app.battery.core.db.BatteryDatabase;
import app.battery.core.model.BatteryReading;
import app.battery.core.model.ChargeHistory;
import com.melsator.batterymanager.utils.AnalyticsLogger;
import com.melsator.batterymanager.utils.AppPrefs;
import com.melsator.batterymanager.utils.PremiumHelper;
import app.ui.adapter.FragmentTabAdapter;
import app.battery.fragment.ChargeFragment;
import app.battery.fragment.ChartFragment;
import app.battery.fragment.ControlFragment;
import app.battery.fragment.DiscoveryFragment;
import app.battery.fragment.GraphFragment;
import app.battery.core.view.listener.ChartFragmentListener;
import app.battery.core.view.listener.InterstitialListener;
import app.battery.core.view.listener.PageChangeListener;
import app.battery.core.view.listener.RatingCountDownTimer;
import app.ui.shimmer.ShimmerAnimator;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melsator.batterymanager.service.NotificationService;
import com.melsator.batterymanager.view.customview.NaviTabBar.NavigationTabBar;
import com.melsator.batterymanager.view.customview.NonScrollViewPager;
import com.melsator.batterymanager2.R;
import com.unity3d.ads.UnityAds;
import com.willy.ratingbar.ScaleRatingBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Each receiver lives in a field so onDestroy can unregister the same instance that was registered
 * in onCreate's posted callback.
 */
public class MainActivity extends AppCompatActivity {
    
    /**
     * Static, so it holds whatever the most recent onStart, onStop or onDestroy of any instance
     * wrote.
     */
    public static boolean isInForeground;
    /**
     * onBackPressed uses the adapter's page count to find the last page, which makes the page
     * order set in onCreate part of its behaviour.
     */
    public FragmentTabAdapter pagerAdapter;
    public NonScrollViewPager viewPager;
    /**
     * These five are created once in onCreate. The receivers check the fragment and, where they
     * touch widgets, its rootView first, because broadcasts can arrive before a page has built its
     * view.
     */
    public ChargeFragment homeFragment;
    public ControlFragment controlFragment;
    public GraphFragment historyFragment;
    public ChartFragment chartFragment;
    public DiscoveryFragment discoveryFragment;
    public DrawerLayout drawerLayout;
    /**
     * Both dots are shown only while today's rewarded-video count is below the daily limit;
     * refreshVideoAndGemViews sets them and assumes they are already found.
     */
    public ImageView menuDotView, slideDotView, lineView;
    /**
     * These are hidden when the matching preference is set, and lineView is hidden only when both
     * layouts exist and are both gone.
     */
    public LinearLayout removeAdsLayout, vipLayout;

    /**
     * Assigned and opened in onCreate and closed in onDestroy, while the battery receiver opens
     * and closes it again around each insert.
     */
    public BatteryDatabase batteryDatabase;
    public int tabIndex = 0;
    /**
     * Built once in onCreate and shown by showExitDialog; when it is null, showExitDialog skips
     * the dialog and goes straight to the exit screen.
     */
    public BottomSheetDialog quitDialog;
    public TextView gemText;
    /**
     * lastStatus and lastLevel cache the newest battery broadcast so recalculateReceiver can redo
     * the estimate without one; both stay 0 until the first broadcast arrives.
     */
    public int lastStatus;
    public int lastLevel;
    /**
     * showLoadedInterstitial checks the Facebook ad first and the AdMob ad only if the Facebook ad
     * is absent or not loaded.
     */
    public static com.facebook.ads.InterstitialAd facebookInterstitial;
    public static InterstitialAd adMobInterstitial;
    /**
     * Design capacity in mAh, truncated to a whole number in onCreate; it stays 0 when the
     * reflective lookup fails, which zeroes calcChargeHours.
     */
    public static double batteryCapacity;
    /**
     * Both efficiencies sit in the divisors of the time formulas; with the default 0.65, each
     * estimate is 1 / 0.65, about 1.54 times the same formula without them.
     */
    public static double chargeEfficiency = 0.65;
    public static double dischargeEfficiency = 0.65;
    /**
     * Starts at 12 and is rewritten by updateChargeRate only while charging, so after unplugging
     * it keeps the last rate band that was seen.
     */
    public static int chargeHoursFactor = 12;
    public static double nominalVoltage = 3.7;
    /**
     * Static default 0 until onCreate sets it from the capacity bands; it is the numerator of
     * calcDischargeHours, so a 0 there gives 0 hours left.
     */
    public static double chargeTimeFactor;

    /**
     * Registered for action_language_changed and closes this screen when it arrives.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Registered for action_update_gem. Unlike onResume, which can only hide the layouts, this
     * receiver can show them again when a preference turns back off.
     */
    public BroadcastReceiver gemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshGemViews(MainActivity.this);
            if (vipLayout != null) {
                if (AppPrefs.isVip(MainActivity.this)) {
                    vipLayout.setVisibility(View.GONE);
                } else {
                    vipLayout.setVisibility(View.VISIBLE);
                }
            }

            if (removeAdsLayout != null) {
                if (AppPrefs.isAdsRemoved(MainActivity.this)) {
                    removeAdsLayout.setVisibility(View.GONE);
                } else {
                    removeAdsLayout.setVisibility(View.VISIBLE);
                }
            }
            // With the example vip gone and remove-ads visible, the line stays visible; it is
            // hidden only when both are gone.
            if (lineView != null) {
                if (vipLayout != null && removeAdsLayout != null
                        && vipLayout.getVisibility() == View.GONE
                        && removeAdsLayout.getVisibility() == View.GONE) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Registered for the connectivity-change action and hands every such broadcast to the control
     * page.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (controlFragment != null) {
                controlFragment.updateNetworkState();
            }
        }
    };

    /**
     * Registered for action_noti_on_off, it starts or stops the notification service to match the
     * saved switch. Any exception from starting or stopping is printed and dropped.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean isEnabled = AppPrefs.isNotiOn(context);
                if (isEnabled) {
                    // From Android O on, a service started this way must be started with
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(context, NotificationService.class));
                    } else {
                        startService(new Intent(context, NotificationService.class));
                    }
                } else {
                    stopService(new Intent(context, NotificationService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Registered for action_change_unit. It reads the number the home page shows, which is still
     * in the old unit, and converts it when the saved unit differs from unitTemp.
     */
    public BroadcastReceiver unitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            if (homeFragment != null && homeFragment.rootView != null) {
                // This parse sits outside the try, so a non-numeric label throws from onReceive
                // instead of being caught below.
                homeFragment.value = Float.parseFloat(homeFragment.temp.getText().toString());

                try {
                    if (!homeFragment.unitTemp.equals(AppPrefs.getTempUnit(homeFragment.context))) {
                        if (AppPrefs.getTempUnit(homeFragment.context).equals(homeFragment.context.getString(R.string.F_degree))) {
                            // Celsius to Fahrenheit: a shown 30.0 becomes 30 × 9 / 5 + 32 = 86,
                            // and the gauge maximum rises to 212.
                            homeFragment.value = ((homeFragment.value * 9) / 5) + 32;
                            homeFragment.progress_bar_temp.setMaximum(212);
                        } else {
                            // Fahrenheit to Celsius: a shown 86 becomes (86 − 32) × 5 / 9 = 30,
                            // with the gauge maximum back at 100.
                            homeFragment.value = (homeFragment.value - 32) * 5 / 9;
                            homeFragment.progress_bar_temp.setMaximum(100);
                        }
                        homeFragment.progress_bar_temp.setProgress(homeFragment.value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Recording the new unit means a repeat broadcast with no change skips the
                // conversion and only reformats the same number.
                homeFragment.unitTemp = AppPrefs.getTempUnit(homeFragment.context);
                homeFragment.temp.setText(AnalyticsLogger.formatDecimal(String.valueOf(homeFragment.value), 1));
                homeFragment.unit_of_temp.setText(AppPrefs.getTempUnit(homeFragment.context));
            }

            // The history chart is redrawn for every unit broadcast, even when the home page has
            // no view.
            if (historyFragment != null) {
                historyFragment.plotBatteryData();
            }
        }
    };


    public BroadcastReceiver lastChargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
        }
    };

    /**
     * Registered for action_recalculate_time, and uses the level and status cached by the last
     * battery broadcast.
     */
    public BroadcastReceiver recalculateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            updateRemainingTime(MainActivity.this, lastStatus, lastLevel);
        }
    };

    /**
     * Registering for the sticky ACTION_BATTERY_CHANGED delivers the current battery state at
     * once, so the page fills in without waiting for a change.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Level defaults to 0 when the extra is missing, which reads as an empty battery
            // everywhere below.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            // Voltage comes in millivolts and temperature in tenths of a degree Celsius; both are
            // scaled for display below but stored raw in the database.
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int plugType_id = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int status_id = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            // These are cached before any null check, so recalculateReceiver has them even when
            // the home page is not ready.
            lastLevel = level;
            lastStatus = status_id;

            // Current in microamperes; 2,000,000 and 600,000 below mark 2 A and 0.6 A.
            int currentNow = getCurrentNow();
            // This runs before updateRemainingTime at the end of the block, so that estimate
            // already uses the rate band from this broadcast.
            updateChargeRate(status_id, currentNow);

            // With no battery present, every widget update and the database write are skipped, but
            // the mobile-data broadcast at the end is still sent.
            if (present) {
                if (homeFragment != null) {
                    // For example, 315 gives 31.5 °C and 4123 mV gives 4.123 V; in Fahrenheit the
                    // label reads 31.5 × 9 / 5 + 32 = 88.7.
                    float tempValue = temperature / 10.0F;
                    float voltageValue = voltage / 1000.0F;
                    if (homeFragment.rootView != null) {
                        homeFragment.value = tempValue;
                        // value keeps the Celsius reading, while the label and gauge get the
                        // converted one.
                        if (AppPrefs.getTempUnit(homeFragment.context).equals(homeFragment.context.getString(R.string.F_degree))) {
                            tempValue = tempValue * 9.0F / 5.0F + 32.0F;
                        }
                        homeFragment.temp.setText(AnalyticsLogger.formatDecimal(String.valueOf(tempValue), 1));
                        homeFragment.voltageText.setText(String.valueOf(voltageValue));
                        homeFragment.progress_bar_voltage.setProgress(voltageValue);
                        homeFragment.progress_bar_temp.setProgress(tempValue);
                    }

                    if (homeFragment.rootView != null) {
                        homeFragment.levelText.setText(String.valueOf(level).concat("%"));
                        float levelValue = level;
                        homeFragment.circleProgress.setProgress(levelValue);
                        // The bar's fill is scaled by the level percent of its own maximum: with a
                        // maximum of 50 and level 40, it gets 20.
                        homeFragment.progress_bar_level.setProgress(homeFragment.progress_bar_level.getMaximum() * levelValue / 100.0F);
                        // Shows the fragment's capacity scaled by the current level percent.
                        homeFragment.capacityText.setText(String.valueOf(homeFragment.getBatteryCapacity() * level / 100));
                    }

                    // An unplugged device yields the unknown name, and the suffix is dropped, so
                    // the text reads "Discharging" rather than "Discharging: unknown"; a plugged
                    // one reads like "Charging: USB".
                    String plugType = ": " + getPlugTypeName(plugType_id);
                    if (plugType.equals(": ".concat(getString(R.string.unknown)))) {
                        plugType = "";
                    }
                    // Any status outside the four listed keeps the unknown label.
                    String statusName = getString(R.string.unknown);
                    switch (status_id) {
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            statusName = getString(R.string.charging);
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                            statusName = getString(R.string.discharging);
                            break;
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            statusName = getString(R.string.not_charging);
                            break;
                        case BatteryManager.BATTERY_STATUS_FULL:
                            statusName = getString(R.string.full);
                            break;
                        default:
                            break;
                    }
                    String statusText = statusName + plugType;
                    if (homeFragment.rootView != null) {
                        homeFragment.statusText.setText(statusText);
                    }

                    // switch the lottie animation only when the charging state changes
                    if (homeFragment.rootView != null) {
                        if (status_id == BatteryManager.BATTERY_STATUS_CHARGING) {
                            // Reloading the asset here restarts the animation, so the comparison
                            // with the fragment's remembered status keeps it from restarting on
                            // every broadcast.
                            if (homeFragment.lastStatus != status_id) {
                                homeFragment.animationView.setImageAssetsFolder("lottie/charging/images");
                                homeFragment.animationView.setAnimation("lottie/charging/data.json");
                                homeFragment.idleView.setVisibility(View.GONE);
                                homeFragment.animationView.setRepeatCount(LottieDrawable.INFINITE);
                                homeFragment.animationView.playAnimation();
                            }
                        } else if (homeFragment.lastStatus != status_id) {
                            homeFragment.animationView.setImageAssetsFolder("lottie/normal/images");
                            homeFragment.animationView.setAnimation("lottie/normal/data.json");
                            homeFragment.idleView.setVisibility(View.VISIBLE);
                            homeFragment.animationView.setRepeatCount(LottieDrawable.INFINITE);
                            homeFragment.animationView.playAnimation();
                        }
                        // Stored after the comparison so the next broadcast compares with this
                        // one.
                        homeFragment.lastStatus = status_id;
                    }

                    if (homeFragment.rootView != null) {
                        // The previous shimmer animator is cancelled on every broadcast, and a new
                        // one starts only while charging, so for other statuses it stays
                        // cancelled.
                        ObjectAnimator animator = homeFragment.chargeIndicator.animator;
                        if (animator != null) {
                            animator.cancel();
                        }
                        // The same current thresholds as updateChargeRate: 2.5 A picks the fast
                        // speed, 1 A the normal one, and 0.3 A the slow one.
                        if (status_id == BatteryManager.BATTERY_STATUS_CHARGING) {
                            if (currentNow >= 2000000) {
                                homeFragment.chargeIndicator.startShimmer(homeFragment.fastChargeSpeed);
                            } else if (currentNow >= 600000) {
                                homeFragment.chargeIndicator.startShimmer(homeFragment.normalChargeSpeed);
                            } else {
                                homeFragment.chargeIndicator.startShimmer(homeFragment.slowChargeSpeed);
                            }
                        }
                    }
                    // Called only when a battery is present and the home fragment exists;
                    // updateRemainingTime itself also checks rootView.
                    updateRemainingTime(MainActivity.this, status_id, level);
                }
                // Readings are throttled through a stored "next allowed" time. If it holds 10:00,
                // a broadcast at 10:03 writes nothing, while one at 10:06 writes a reading and
                // moves the stored time to 10:11.
                try {
                    DateFormat format1 = AnalyticsLogger.getDateTimeFormat();
                    Calendar calendar = Calendar.getInstance();

                    // If parsing fails, this current moment is kept, so the check below nearly
                    // always passes and a reading is written.
                    Date updateDbDate = new Date();
                    try {
                        updateDbDate = format1.parse(AppPrefs.getLastDbUpdate(context));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (updateDbDate != null) {
                        calendar.setTime(updateDbDate);
                        Calendar now = Calendar.getInstance();

                        // after() is strict, so a reading is written only once the stored time has
                        // passed.
                        boolean is_update_db = now.after(calendar);

                        if (is_update_db) {
                            //update db time
                            now.add(Calendar.MINUTE, 5);

                            // The stored value is the next time a write is allowed, not the time
                            // of this write.
                            String lastDbUpdate = format1.format(now.getTime());

                            SharedPreferences.Editor editor = context.getSharedPreferences("my_settings", MODE_PRIVATE).edit();
                            editor.putString("last_db_update", lastDbUpdate);
                            editor.apply();

                            // The open field handle from onCreate is opened and closed around this
                            // single insert.
                            batteryDatabase.open();
                            // The row holds the raw voltage in millivolts and the raw temperature
                            // in tenths of a degree, stamped with the current time in the shared
                            // date-time format.
                            batteryDatabase.insertReading(new BatteryReading(
                                    format1.format(Calendar.getInstance().getTime()), level, voltage, temperature));
                            batteryDatabase.close();

                            // The history chart is redrawn only after a reading is actually
                            // written.
                            if (historyFragment != null) {
                                historyFragment.plotBatteryData();
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Sent for every battery broadcast, whatever the battery or fragment state.
            sendBroadcast(new Intent("action_update_mobile_data"));

        }
    };

    /**
     * Static entry point for code that holds only an activity reference; it starts a new AdMob
     * load.
     */
    public static void reloadInterstitialAd(MainActivity mainActivity) {
        mainActivity.loadInterstitialAd();
    }

    /**
     * Static entry point that refreshes the video dots and gem count on the given activity.
     */
    public static void refreshGemViews(MainActivity mainActivity) {
        mainActivity.refreshVideoAndGemViews();
    }

    /**
     * Returns true once an ad is shown, so showExitDialog tries Unity Ads only when neither
     * interstitial was ready.
     */
    public static boolean showLoadedInterstitial() {
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
            return true;
        }
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
            return true;
        }
        return false;
    }

    /**
     * Hands the home page the number of whole hours since last_optimise. Negative gaps become 0,
     * and gaps above 30 are replaced by a random 20 to 29.
     */
    public final void refreshOptimiseTime() {
        try {
            if (homeFragment != null) {
                Calendar calendar = Calendar.getInstance();
                Calendar calendar1 = Calendar.getInstance();

                SharedPreferences pref = getSharedPreferences("my_settings", MODE_PRIVATE);
                // A missing or unparsable value ends in the catch, and the page is left unchanged.
                Date date = AnalyticsLogger.getDateTimeFormat().parse(pref.getString("last_optimise", "00:00:00 25/02/2020"));

                if (date != null) {
                    calendar.setTime(date);

                    // Integer division truncates, so 5 h 59 min gives 5, and 31 h gives a random
                    // value from nextInt(10) + 20.
                    long different = calendar1.getTime().getTime() - calendar.getTime().getTime();

                    long secondsInMilli = 1000;
                    long minutesInMilli = secondsInMilli * 60;
                    long hoursInMilli = minutesInMilli * 60;
                    long elapsedHours = different / hoursInMilli;
                    long diff = elapsedHours;
                    if (diff < 0) {
                        diff = 0;
                    }
                    if (diff > 30) {
                        diff = (new Random().nextInt(10) + 20);
                    }
                    homeFragment.updateProblemCount(diff);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns 0 below Lollipop, when the service is missing, or when the property read throws. 0
     * falls in the slow band of updateChargeRate and of the shimmer.
     */
    public final int getCurrentNow() {
        int currentNow = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BatteryManager batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
                if (batteryManager != null) {
                    currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return currentNow;
    }

    /**
     * Back closes an open drawer first, then jumps to the pager's last page (index 4 with five
     * pages), and opens the exit flow only from that page. Without a drawer or pager, it goes
     * straight to the exit flow.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                if (viewPager != null && pagerAdapter != null) {
                    if (viewPager.getCurrentItem() != pagerAdapter.getCount() - 1) {
                        viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
                    } else {
                        showExitDialog();
                    }
                } else {
                    showExitDialog();
                }
            }
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No saved state is restored: restored pager fragments would take the places of the five
        // built below, and the fields that the receivers update would point at pages never shown.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        try {
            // The AdMob interstitial is static and built on the application context; any failure
            // here leaves the screen running without it.
            adMobInterstitial = new InterstitialAd(getApplicationContext());
            adMobInterstitial.setAdUnitId(getString(R.string.INTER_G));
            adMobInterstitial.setAdListener(new InterstitialListener(MainActivity.this));
            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Purges the battery table on the first launch of each day, keeping only today's readings.
        BatteryDatabase database = BatteryDatabase.getInstance(this);
        database.open();

        SharedPreferences logPref = getSharedPreferences("my_settings", Context.MODE_PRIVATE);
        String todayLogDate = logPref.getString("last_date", "");
        // Compares the stored day with today's date string; on a mismatch, the new day is saved
        // before the delete.
        if (!todayLogDate.equals(AnalyticsLogger.getTodayDate())) {
            String currentDate = AnalyticsLogger.getTodayDate();
            SharedPreferences.Editor editor = getSharedPreferences("my_settings", MODE_PRIVATE).edit();
            editor.putString("last_date", currentDate);
            editor.apply();
            database.db.delete("battery", null, null);
        }

        database.close();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        try {

            // Decorative only; a failure finding or animating these views is caught so the rest of
            // onCreate still runs.
            ShimmerAnimator shimmer = new ShimmerAnimator();
            shimmer.startShimmer(findViewById(R.id.tv_video));

            final ImageView giftView = (ImageView) findViewById(R.id.iv_gift);
            // A one-element array lets the listener below replay the same Animation object that
            // was first started.
            final Animation[] shake = {AnimationUtils.loadAnimation(this, R.anim.vip_shake)};
            giftView.startAnimation(shake[0]);
            // replay the shake two seconds after each run
            shake[0].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // A single 2000 ms countdown acts as a delay; its finish restarts the shake,
                    // whose end schedules the next countdown, so the loop keeps running.
                    new CountDownTimer(2000, 2000) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            giftView.startAnimation(shake[0]);
                            this.cancel();
                        }
                    }.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A tap compares today's video count with the limit: below it, a dialog offers a rewarded
        // video; otherwise a limit notice appears with a native ad.
        LinearLayout watchVideoLayout = (LinearLayout) findViewById(R.id.ln_watch_video);
        watchVideoLayout.setOnClickListener(v -> {

            batteryDatabase.open();
            String today = AnalyticsLogger.getDateFormat().format(new Date());
            SharedPreferences pref = getSharedPreferences("my_settings", MODE_PRIVATE);
            // The limit defaults to 10 when video_limit is not set; refreshVideoAndGemViews uses
            // the same key and default, so the dots and this dialog agree.
            int limit = pref.getInt("video_limit", 10);
            // Uses the field set later in this method; taps can only happen after onCreate
            // returns, so it is set by then.
            int counter = batteryDatabase.countVideosToday(today);

            // With the default limit of 10, a count of 9 still offers a video, and a count of 10
            // shows the limit notice.
            if (limit > counter) {
                final Dialog dialog = new Dialog(this, R.style.TransDialog);
                LayoutInflater inflater = LayoutInflater.from(this);
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_watch_video, null);

                LinearLayout videoAdBtn = (LinearLayout) dialogView.findViewById(R.id.ln_ok);
                videoAdBtn.setOnClickListener(v13 -> {
                    NativeAdLoader.showRewardedVideoAd(MainActivity.this, getString(R.string.VIDEO_G));
                    dialog.dismiss();
                });

                ImageView closeDialogBtn = (ImageView) dialogView.findViewById(R.id.iv_close);
                closeDialogBtn.setOnClickListener(v12 -> {
                    dialog.dismiss();
                });

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(dialogView);
                dialog.show();
            } else {
                final Dialog dialog = new Dialog(this, R.style.TransDialog);
                LayoutInflater inflater = LayoutInflater.from(this);
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_watch_video_limit, null);

                LinearLayout ok = (LinearLayout) dialogView.findViewById(R.id.ln_ok);
                ok.setOnClickListener(v1 -> {
                    dialog.dismiss();
                });

                ImageView close = (ImageView) dialogView.findViewById(R.id.iv_close);
                close.setOnClickListener(v15 -> {
                    dialog.dismiss();
                });

                NativeAdLoader.loadGoogleNativeAdLayout((LinearLayout) dialogView.findViewById(R.id.ln_native), MainActivity.this, false, true, true);

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(dialogView);
                dialog.show();
            }
        });

        // These must be found before refreshVideoAndGemViews below, which writes them without null
        // checks.
        menuDotView = (ImageView) findViewById(R.id.iv_menu_dot);
        slideDotView = (ImageView) findViewById(R.id.iv_slide_dot);
        gemText = (TextView) findViewById(R.id.tv_gem);

        refreshVideoAndGemViews();

        LinearLayout nativeAdBox = (LinearLayout) findViewById(R.id.ln_native);
        NativeAdLoader.loadNativeAdRandom(nativeAdBox, MainActivity.this, true, true);

        // This handle stays open until onDestroy; other code opens and closes it as needed.
        batteryDatabase = BatteryDatabase.getInstance(this);
        batteryDatabase.open();

        // design capacity in mAh from the hidden PowerProfile class
        Object mPowerProfile_ = null;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        double batteryCapacity = 0;

        try {
            // PowerProfile is not public API, so it is reached by reflection; any failure leaves
            // the capacity at 0.
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(this);
            batteryCapacity = (double) Class.forName(POWER_PROFILE_CLASS)
                    .getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile_);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The static field keeps only the whole mAh (3000.7 becomes 3000), and the local copy is
        // brought in line before the bands below.
        MainActivity.batteryCapacity = (int) batteryCapacity;
        batteryCapacity = MainActivity.batteryCapacity;

        // Band examples: 450 gives 2, 2800 gives 12, 4000 gives 16, 5000 gives 19 (5000 is
        // included in the upper band), while 5200 or an unknown 0 falls back to 12.
        if (batteryCapacity > 0) {
            // Below 1500 mAh there are three coarse bands: under 500, under 1000, and up to 1499.
            if (batteryCapacity < 1500) {
                if (batteryCapacity < 500) {
                    chargeTimeFactor = 2;
                } else if (batteryCapacity < 1000) {
                    chargeTimeFactor = 4;
                } else {
                    chargeTimeFactor = 6;
                }
            } else if (batteryCapacity < 3000) {
                if (batteryCapacity < 1700) {
                    chargeTimeFactor = 7;
                } else if (batteryCapacity < 1900) {
                    chargeTimeFactor = 8;
                } else if (batteryCapacity < 2200) {
                    chargeTimeFactor = 9;
                } else if (batteryCapacity < 2500) {
                    chargeTimeFactor = 10;
                } else if (batteryCapacity < 2700) {
                    chargeTimeFactor = 11;
                } else {
                    chargeTimeFactor = 12;
                }
            } else if (batteryCapacity <= 5000) {
                if (batteryCapacity < 3300) {
                    chargeTimeFactor = 13;
                } else if (batteryCapacity < 3600) {
                    chargeTimeFactor = 14;
                } else if (batteryCapacity < 3900) {
                    chargeTimeFactor = 15;
                } else if (batteryCapacity < 4100) {
                    chargeTimeFactor = 16;
                } else if (batteryCapacity < 4400) {
                    chargeTimeFactor = 17;
                } else if (batteryCapacity < 4700) {
                    chargeTimeFactor = 18;
                } else {
                    chargeTimeFactor = 19;
                }
            } else {
                // Capacities above 5000 get the same factor as an unknown capacity.
                chargeTimeFactor = 12;
            }
        } else {
            chargeTimeFactor = 12;
        }

        // The exit sheet is built once here; its show listener decides on each showing whether to
        // ask for a rating or to offer quitting.
        quitDialog = new BottomSheetDialog(this, R.style.TransDialog);
        try {
            quitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LayoutInflater inflater = LayoutInflater.from(this);

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.view_quit_app, null);
        LinearLayout quitLayout = view.findViewById(R.id.ln_quit);
        TextView quit = view.findViewById(R.id.tv_quit);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(getString(R.string.rate_our_application));
        LinearLayout rateLayout = view.findViewById(R.id.ln_rate);

        TextView submit = view.findViewById(R.id.tv_submit);
        ScaleRatingBar simpleRatingBar = (ScaleRatingBar) view.findViewById(R.id.simpleRatingBar);

        // A rating below 4 goes to feedback and anything from 4 up goes to the store, after which
        // the sheet switches to the quit choices.
        submit.setOnClickListener(v3 -> {

            if (simpleRatingBar.getRating() < 4) {
                AnalyticsLogger.sendFeedback(MainActivity.this);
            } else {
                AnalyticsLogger.rateOnStore(MainActivity.this, getPackageName());
            }

            // The rating is truncated before saving, so 3.5 is stored as 3 and 0.5 as 0; a stored
            // 0 still counts as "not rated" when the sheet next opens.
            int score = (int) simpleRatingBar.getRating();
            SharedPreferences.Editor editor = getSharedPreferences("my_settings", MODE_PRIVATE).edit();
            editor.putInt("rate_app", score);
            editor.apply();

            rateLayout.setVisibility(View.GONE);
            quitLayout.setVisibility(View.VISIBLE);
        });

        cancel.setOnClickListener(v -> {
            quitDialog.dismiss();
        });

        // Quitting opens the exit screen and finishes this activity.
        quit.setOnClickListener(v -> {

            quitDialog.dismiss();

            startActivity(new Intent(MainActivity.this, ExitScreen.class));
            finish();
        });

        NativeAdLoader.loadNativeAdRandom((LinearLayout) view.findViewById(R.id.ln_native), MainActivity.this, false, false);

        quitDialog.setContentView(view);
        // On each showing, nextInt(100) < 30 gives a 30% chance to ask for a rating, and only when
        // rate_app is still 0; every other case shows the quit choices.
        quitDialog.setOnShowListener(dialogInterface -> {

            Random random = new Random();
            if (random.nextInt(100) < 30) {
                SharedPreferences pref = getSharedPreferences("my_settings", MODE_PRIVATE);
                int score = pref.getInt("rate_app", 0);
                if (score == 0) {
                    rateLayout.setVisibility(View.VISIBLE);
                    quitLayout.setVisibility(View.GONE);

                    // Counts down 4000 ms in 1000 ms ticks, with the title and quit layout handed
                    // over for the countdown to update.
                    new RatingCountDownTimer(MainActivity.this, 4000,
                            1000, title, quitLayout).start();

                } else {
                    rateLayout.setVisibility(View.GONE);
                    quitLayout.setVisibility(View.VISIBLE);
                }
            } else {
                rateLayout.setVisibility(View.GONE);
                quitLayout.setVisibility(View.VISIBLE);
            }
        });
        // These tab entries are built in the order home, control, history, chart, discovery.
        viewPager = findViewById(R.id.view_pager);
        NavigationTabBar ntb = findViewById(R.id.ntb);
        ArrayList<NavigationTabBar.Model> models = new ArrayList<>();

        NavigationTabBar.Model.Builder home = new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.ic_home), getResources().getColor(R.color.colorTransparent));
        home.title = getString(R.string.home);
        home.subTitle = "";

        models.add(new NavigationTabBar.Model(home));

        NavigationTabBar.Model.Builder control = new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.ic_status), getResources().getColor(R.color.colorTransparent));
        control.title = getString(R.string.control);
        control.subTitle = "";

        models.add(new NavigationTabBar.Model(control));

        NavigationTabBar.Model.Builder history = new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.list), getResources().getColor(R.color.colorTransparent));
        history.title = getString(R.string.history);
        history.subTitle = "";

        models.add(new NavigationTabBar.Model(history));

        NavigationTabBar.Model.Builder chart = new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.ic_chart), getResources().getColor(R.color.colorTransparent));
        chart.title = getString(R.string.chart);
        chart.subTitle = "";

        models.add(new NavigationTabBar.Model(chart));

        NavigationTabBar.Model.Builder discovery = new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.ic_discovery), getResources().getColor(R.color.colorTransparent));
        discovery.title = getString(R.string.discovery);
        discovery.subTitle = "";

        models.add(new NavigationTabBar.Model(discovery));

        ntb.setModels(models);

        // Pages are added in the order that fixes their indexes: 0 home, 1 control, 2 chart, 3
        // history, 4 discovery.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());

        homeFragment = new ChargeFragment();
        controlFragment = new ControlFragment();
        historyFragment = new GraphFragment();
        chartFragment = new ChartFragment();
        discoveryFragment = new DiscoveryFragment();
        // The chart page gets its listener before it is added, so the listener is in place before
        // the pager creates the page.
        chartFragment.listener = new ChartFragmentListener(MainActivity.this);

        pagerAdapter.addFragment(homeFragment);
        pagerAdapter.addFragment(controlFragment);
        pagerAdapter.addFragment(chartFragment);
        pagerAdapter.addFragment(historyFragment);
        pagerAdapter.addFragment(discoveryFragment);

        viewPager.setAdapter(pagerAdapter);
        ntb.setViewPager(viewPager);

        // A limit of 5 keeps all four other pages alive around any page, so the receivers can
        // update pages the user is not looking at.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new PageChangeListener(MainActivity.this));

        // Receivers are registered in a posted callback, after the pager has its adapter; the
        // battery receiver gets the sticky state as soon as it is registered.
        viewPager.post(() -> {

            MainActivity.this.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

            MainActivity.this.registerReceiver(unitReceiver, new IntentFilter("action_change_unit"));

            MainActivity.this.registerReceiver(notificationReceiver, new IntentFilter("action_noti_on_off"));

            MainActivity.this.registerReceiver(gemReceiver, new IntentFilter("action_update_gem"));

            MainActivity.this.registerReceiver(finishReceiver, new IntentFilter("action_language_changed"));

            registerReceiver(lastChargeReceiver, new IntentFilter("action_show_last_charge"));

            registerReceiver(recalculateReceiver, new IntentFilter("action_recalculate_time"));

        });

        // Also posted, so it runs after the current work on the main thread, as the receivers do.
        viewPager.post(this::refreshOptimiseTime);

        // Starts the notification service at launch when the switch is on, following the same
        // version rule as notificationReceiver.
        if (AppPrefs.isNotiOn(MainActivity.this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, NotificationService.class));
            } else {
                startService(new Intent(this, NotificationService.class));
            }
        }

        lineView = (ImageView) findViewById(R.id.iv_line);
        removeAdsLayout = (LinearLayout) findViewById(R.id.ln_remove_ads);
        // onResume hides these layouts when the matching preference is set; gemReceiver can show
        // them again.
        removeAdsLayout.setOnClickListener(v -> PremiumHelper.openRemoveAds(MainActivity.this));

        vipLayout = (LinearLayout) findViewById(R.id.ln_vip);

        vipLayout.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, VipActivity.class)));

        LinearLayout history_layout = (LinearLayout) findViewById(R.id.ln_history);
        history_layout.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, InfoActivity.class));
            drawerLayout.closeDrawer(Gravity.START);
        });

        // The power usage screen opens only if some activity resolves the intent, which avoids
        // ActivityNotFoundException; the drawer closes either way.
        LinearLayout battery_layout = (LinearLayout) findViewById(R.id.ln_batt_usage);
        battery_layout.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            PackageManager manager = getPackageManager();
            if (manager.resolveActivity(intent, 0) != null) {
                startActivity(intent);
            }
            drawerLayout.closeDrawer(Gravity.START);
        });

        // In this dialog only ratings above 4.0 go to the store, while in the exit sheet a 4
        // already does.
        LinearLayout ln_rate = (LinearLayout) findViewById(R.id.ln_rate);
        ln_rate.setOnClickListener(v -> {

            final Dialog dialog = new Dialog(this, R.style.TransDialog);
            LayoutInflater inflater1 = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View dialogView = inflater1.inflate(R.layout.dialog_rate, null);

            TextView text_rate = (TextView) dialogView.findViewById(R.id.text_rate);
            ScaleRatingBar simpleRatingBar1 = (ScaleRatingBar) dialogView.findViewById(R.id.simpleRatingBar);

            ImageView close = (ImageView) dialogView.findViewById(R.id.iv_close);

            LinearLayout submit1 = (LinearLayout) dialogView.findViewById(R.id.ln_submit);
            submit1.setOnClickListener(v1 -> {
                // Submitting does not dismiss the dialog.
                if (simpleRatingBar1.getRating() > 4.0) {
                    AnalyticsLogger.rateOnStore(MainActivity.this, getPackageName());
                } else {
                    AnalyticsLogger.sendFeedback(MainActivity.this);
                }

            });

            close.setOnClickListener(v12 -> dialog.dismiss());

            // The label changes only for changes made by the user, not for ones set in code.
            simpleRatingBar1.setOnRatingChangeListener((view1, rating, fromUser) -> {
                if (fromUser) {
                    // The cast truncates, so a 3.5 shows the same label as 3.
                    switch ((int) rating) {
                        case 1:
                            text_rate.setText(getString(R.string.very_bad));
                            break;
                        case 2:
                            text_rate.setText(getString(R.string.not_good));
                            break;
                        case 3:
                            text_rate.setText(getString(R.string.quite_ok));
                            break;
                        case 4:
                            text_rate.setText(getString(R.string.good));
                            break;
                        case 5:
                            text_rate.setText(getString(R.string.excellent));
                            break;
                        case 0:
                            text_rate.setText("");
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setContentView(dialogView);
            dialog.show();
        });

        LinearLayout ln_feedback = (LinearLayout) findViewById(R.id.ln_feedback);
        ln_feedback.setOnClickListener(v -> AnalyticsLogger.sendFeedback(MainActivity.this));

        LinearLayout ln_share = (LinearLayout) findViewById(R.id.ln_share);
        ln_share.setOnClickListener(v -> AnalyticsLogger.shareApp(MainActivity.this));

        LinearLayout ln_policy = (LinearLayout) findViewById(R.id.ln_policy);
        ln_policy.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, PrivacyActivity.class)));

        ImageView settings = (ImageView) findViewById(R.id.iv_settings);
        settings.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, SettingActivity.class)));

        ImageView menu = (ImageView) findViewById(R.id.iv_menu);
        menu.setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));
    }

    /**
     * Every unregister and the database close share one try block, so the first exception skips
     * all the steps after it.
     */
    @Override
    public void onDestroy() {
        // Cleared here and in onStop, and set in onStart only.
        isInForeground = false;
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        try {
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
            }
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
            if (unitReceiver != null) {
                unregisterReceiver(unitReceiver);
            }
            if (notificationReceiver != null) {
                unregisterReceiver(notificationReceiver);
            }
            if (gemReceiver != null) {
                unregisterReceiver(gemReceiver);
            }
            if (recalculateReceiver != null) {
                unregisterReceiver(recalculateReceiver);
            }
            if (lastChargeReceiver != null) {
                unregisterReceiver(lastChargeReceiver);
            }
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
            }
            if (batteryDatabase != null) {
                batteryDatabase.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the ad and VIP entries again, refreshes the optimise count, and shows the most recent
     * charge-history record once, when the flag is set and charge history is on.
     */
    @Override
    public void onResume() {
        super.onResume();

        // onResume can only hide these entries; it never shows them again.
        if (AppPrefs.isAdsRemoved(MainActivity.this)) {
            if (removeAdsLayout != null) {
                removeAdsLayout.setVisibility(View.GONE);
            }
        }

        if (AppPrefs.isVip(MainActivity.this)) {
            if (vipLayout != null) {
                vipLayout.setVisibility(View.GONE);
            }
        }

        // The divider is hidden only when both entries exist and are both gone.
        if (vipLayout != null && removeAdsLayout != null
                && vipLayout.getVisibility() == View.GONE
                && removeAdsLayout.getVisibility() == View.GONE) {
            if (lineView != null) {
                lineView.setVisibility(View.GONE);
            }
        }
        refreshOptimiseTime();

        SharedPreferences pref = getSharedPreferences("my_settings",
                MODE_PRIVATE);
        // The flag is cleared before the dialog is built, so each setting of it shows the dialog
        // at most once; with charge history off, the flag stays set.
        boolean is_show_last_history = pref.getBoolean("is_last_history_show", false);
        if (is_show_last_history) {
            if (AppPrefs.isChargeHistoryOn(MainActivity.this)) {
                //show the last charge history dialog
                SharedPreferences.Editor editor = getSharedPreferences("my_settings",
                        Context.MODE_PRIVATE).edit();
                editor.putBoolean("is_last_history_show", false);
                editor.apply();

                BatteryDatabase batteryDatabase = BatteryDatabase.getInstance(MainActivity.this);
                batteryDatabase.open();

                //get max charge history id
                int charge_id = -1;
                // Only the row with the highest id is loaded.
                String selectChargeLevelQuery = "SELECT MAX(id) FROM charge_history";
                Cursor c = batteryDatabase.db
                        .rawQuery(selectChargeLevelQuery, null);
                // The loop leaves the last value read in charge_id.
                while (c.moveToNext()) {
                    charge_id = c.getInt(0);
                }
                c.close();

                ChargeHistory lastCharge = null;
                // If no row with that id is read, lastCharge stays null and no dialog appears.
                if (charge_id != -1) {
                    String selectHistoryQuery = "SELECT * FROM charge_history WHERE id = " + charge_id;
                    Cursor cursorHistory = batteryDatabase.db
                            .rawQuery(selectHistoryQuery, null);
                    while (cursorHistory.moveToNext()) {
                        lastCharge = new ChargeHistory(
                                cursorHistory.getInt(0),
                                cursorHistory.getString(1),
                                cursorHistory.getInt(2),
                                cursorHistory.getInt(3),
                                cursorHistory.getInt(4),
                                cursorHistory.getString(5),
                                cursorHistory.getString(6),
                                cursorHistory.getString(7)
                        );
                    }
                    cursorHistory.close();
                }
                batteryDatabase.close();

                // The plug type is shown by the same name mapping the status text uses.
                if (lastCharge != null) {

                    final Dialog dialog = new Dialog(this, R.style.TransDialog);
                    final LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View view = inflater.inflate(R.layout.dialog_after_charge, null);

                    TextView type = view.findViewById(R.id.tv_type);
                    TextView quantity = view.findViewById(R.id.tv_quantity);
                    TextView duration = view.findViewById(R.id.tv_duration);

                    TextView f_charge = view.findViewById(R.id.tv_f_charge);
                    TextView o_charge = view.findViewById(R.id.tv_o_charge);

                    TextView ok = view.findViewById(R.id.tv_ok);
                    ok.setOnClickListener(v12 -> dialog.dismiss());

                    type.setText(getPlugTypeName(lastCharge.getType()));
                    quantity.setText(getString(R.string.from) + " "
                            + lastCharge.getStartLevel() + "% " + getString(R.string.to) + " "
                            + lastCharge.getEndLevel() + "%");
                    duration.setText(lastCharge.getTimeTotal());

                    // An empty full-charge or overcharge time leaves that label with its layout
                    // text.
                    if (!lastCharge.getTimeFull().equals("")) {
                        f_charge.setText(lastCharge.getTimeFull());
                    }

                    if (!lastCharge.getTimeOver().equals("")) {
                        o_charge.setText(lastCharge.getTimeOver());
                    }

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.setContentView(view);
                    dialog.show();
                }

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        isInForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isInForeground = false;
    }

    /**
     * Shows an interstitial if one is loaded, otherwise a ready Unity Ads placement, then shows
     * the exit sheet 300 ms later whether or not an ad was shown.
     */
    public final void showExitDialog() {
        if (quitDialog != null) {

            // Unity Ads is tried only when no interstitial was shown and its SDK reports it is
            // initialized.
            if (!showLoadedInterstitial() && UnityAds.isInitialized()) {
                if (UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(this, getString(R.string.INTER_UNI));
                }
            }
            // The Handler uses the calling thread's looper, the main thread for back presses.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    quitDialog.show();
                }
            }, 300);

        } else {
            // Without the sheet, back goes straight to the exit screen.
            startActivity(new Intent(MainActivity.this, ExitScreen.class));
            finish();
        }
    }

    /**
     * Does nothing when ads are removed. Otherwise it sends a personalized request when consent is
     * personalized or the user is outside the EEA, and a non-personalized one for other EEA or
     * unknown cases.
     */
    public final void loadInterstitialAd() {
        try {
            if (!AppPrefs.isAdsRemoved(MainActivity.this)) {
                AdRequest request;
                // The "or" means a personalized request goes out outside the EEA whatever the
                // consent status.
                if (ConsentInformation.getInstance(MainActivity.this).getConsentStatus().equals(ConsentStatus.PERSONALIZED) || !ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                    request = new AdRequest.Builder().build();
                } else {
                    request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, NativeAdLoader.buildNonPersonalizedExtras())
                            .build();
                }

                // Any exception, such as from a missing ad object, is printed and dropped.
                adMobInterstitial.loadAd(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same video_limit check as the watch-video tap, with its own open and close of the
     * database.
     */
    public final void refreshVideoAndGemViews() {
        BatteryDatabase database = BatteryDatabase.getInstance(this);
        database.open();
        String today = AnalyticsLogger.getDateFormat().format(new Date());
        SharedPreferences pref = getSharedPreferences("my_settings", MODE_PRIVATE);
        int limit = pref.getInt("video_limit", 10);
        int counter = database.countVideosToday(today);
        // The control page's toggle follows the drawer dots, but only once that page has a view.
        if (limit > counter) {

            menuDotView.setVisibility(View.VISIBLE);
            slideDotView.setVisibility(View.VISIBLE);

            if (controlFragment != null && controlFragment.rootView != null) {
                controlFragment.boxToggle.setVisibility(View.VISIBLE);
            }
        } else {

            menuDotView.setVisibility(View.GONE);
            slideDotView.setVisibility(View.GONE);

            if (controlFragment != null && controlFragment.rootView != null) {
                controlFragment.boxToggle.setVisibility(View.GONE);
            }
        }
        // The gem count comes from preferences and is written to the text view whether or not
        // videos remain.
        gemText.setText(String.valueOf(AppPrefs.getGemCount(MainActivity.this)));
        database.close();
    }

    /**
     * Hours of use left at a given charge level, read as a percent. Worked example with
     * chargeTimeFactor 12, dischargeEfficiency 0.65, nominalVoltage 3.7, state 50 and
     * batteryCapacity 3000: 1,200,000 / (0.65 × 3.7 × 50 × 3000 = 360,750) gives about 3.33 h. The
     * state sits in the divisor as (100 - state), at least 1, so the result grows as the level
     * rises and state 100 reads as 99. With a capacity of 0 the double division yields Infinity
     * rather than throwing, so the catch does not run for that input.
     */
    public static double calcDischargeHours(int state) {
        try {
            return (chargeTimeFactor * 100000) / ((dischargeEfficiency * nominalVoltage
                    * Math.max(1, 100 - state)) * batteryCapacity);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Hours for the given percent to charge. With capacity 3000, state 50 and factor 12: 50 × 3000
     * / 100000 = 1.5, times 3.7 gives 5.55, divided by 12 × 0.65 = 7.8 gives about 0.71 h. A
     * capacity of 0 gives 0.
     */
    public static double calcChargeHours(int state) {
        try {
            // A lower chargeHoursFactor makes the divisor smaller, so a slow charger (factor 3)
            // gives a four times longer estimate than a fast one (factor 12).
            return ((state * batteryCapacity / 100000) * nominalVoltage) /
                    (chargeHoursFactor * chargeEfficiency);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Maps the plugged extra to AC, USB or WIRELESS; 0 (unplugged) and any other value give the
     * localized unknown string.
     */
    public final String getPlugTypeName(int id) {

        String type = getString(R.string.unknown);
        // No dock case is listed, so a docked device also gets the unknown string.
        switch (id) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                type = "AC";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                type = "USB";
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                type = "WIRELESS";
                break;
        }
        return type;
    }

    /**
     * Picks the charge-rate factor for calcChargeHours from the current: at least 2 A gives 12, at
     * least 0.6 A gives 9, and anything lower gives 3.
     */
    public final void updateChargeRate(int status, int currentNow) {
        // Other statuses leave the factor unchanged.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {

            if (currentNow >= 2000000) {
                chargeHoursFactor = 12;
            } else if (currentNow >= 600000) {
                chargeHoursFactor = 9;
            } else {
                chargeHoursFactor = 3;
            }
        }
    }

    /**
     * Writes the time estimate and its caption on the home page. A full battery hides the time;
     * charging uses the charge caption, and every other status uses the usage caption.
     */
    public static void updateRemainingTime(MainActivity mainActivity, int status, int level) {
        if (mainActivity.homeFragment == null) {
            return;
        }
        // The charge formula is the default, so not-charging and unknown statuses also get a
        // charge-time estimate. Level 50 with capacity 3000 gives 0.71 × 2 = 1.42 h.
        double remainingTime = calcChargeHours(100 - level) * 2;
        // Only a discharging status uses the discharge formula, scaled by 1.5: at level 50, about
        // 3.33 becomes 4.99 h.
        if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            remainingTime = (calcDischargeHours(level) * 1.5);
        }
        // The whole hours come from truncation and the minutes from the remainder: 1.42 h gives 1
        // h and 0.42 × 60 = 25 min, and 4.99 h gives 4 h 59 min.
        int hr = (int) remainingTime;
        int min = (int) ((remainingTime - hr) * 60);
        if (mainActivity.homeFragment.rootView != null) {
            // A full battery replaces the caption and hides the time, keeping its old text.
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                mainActivity.homeFragment.careTitle.setText(mainActivity.homeFragment.context.getString(R.string.batt_is_full));
                mainActivity.homeFragment.timeLeft.setVisibility(View.INVISIBLE);

            } else {
                String hrStr = String.valueOf(hr);
                // Single digits are zero-padded, so 1 h 25 min reads "01h 25m"; 100 hours or more
                // keeps all its digits.
                if (hr < 10) hrStr = "0" + hrStr;

                String minStr = String.valueOf(min);
                if (min < 10) minStr = "0" + minStr;

                // Under one minute is shown as 1m.
                if (hr == 0 && min == 0) {

                    mainActivity.homeFragment.timeLeft.setText("1m");
                } else {
                    mainActivity.homeFragment.timeLeft.setText(hrStr + "h " + minStr + "m");
                }

                mainActivity.homeFragment.timeLeft.setVisibility(View.VISIBLE);

                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    mainActivity.homeFragment.careTitle.setText(mainActivity.homeFragment.context.getString(R.string.charge_left));
                } else {
                    mainActivity.homeFragment.careTitle.setText(mainActivity.homeFragment.context.getString(R.string.usage_remain));
                }
            }
        }
    }

}
