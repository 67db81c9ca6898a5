/*
 * Drives MainActivity's home ChargeFragment with faked battery broadcasts under Robolectric. It
 * checks the fragment's text, progress, charge-speed animation, time left, problem count,
 * first-run hint and unit switch. Each scenario calls start(), which posts the battery state
 * before the activity is built, so the sticky intent already exists when the fragment registers.
 * Later battery() calls post new states and idle the main looper so the receivers run before the
 * asserts.
 */
package app.battery.fragment;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.melsator.batterymanager.utils.AnalyticsLogger;
import com.melsator.batterymanager.view.activity.MainActivity;
import com.melsator.batterymanager.view.activity.OptimiseActivity;
import com.melsator.batterymanager2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChargeFragmentTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("my_settings", 0);
    MainActivity main;
    ChargeFragment home;

    /**
     * Sets current-now (in microamps) on the shadow BatteryManager, then posts a sticky battery
     * broadcast. The level is fixed at 40, with AC plug, 4123 mV and a temperature of 300 in
     * tenths of °C; only status and current vary between calls.
     */
    void battery(int status, int current) {
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BATTERY_PROPERTY_CURRENT_NOW, current);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_PRESENT, true)
                .putExtra(EXTRA_LEVEL, 40).putExtra(EXTRA_STATUS, status).putExtra(EXTRA_PLUGGED, BATTERY_PLUGGED_AC)
                .putExtra(EXTRA_VOLTAGE, 4123).putExtra(EXTRA_TEMPERATURE, 300));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void start(int status, int current) {
        battery(status, current);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home = main.homeFragment;
    }

    String text(android.widget.TextView v) {
        return v.getText().toString();
    }

    @Test
    public void liveStatus() {
        start(BATTERY_STATUS_CHARGING, 1000000);
        assertEquals("40%", text(home.levelText));
        assertEquals(40f, home.circleProgress.getProgress(), 0);
        // Integer arithmetic: the shown capacity is the full capacity times 40, divided by 100.
        assertEquals(String.valueOf(home.getBatteryCapacity() * 40 / 100), text(home.capacityText));
        // The temperature extra 300 shows as 30, and the bar's maximum is 100 while the unit is
        // °C.
        assertEquals(30f, Float.parseFloat(text(home.temp)), 0);
        assertEquals(main.getString(R.string.C_degree), text(home.unit_of_temp));
        assertEquals(100f, home.progress_bar_temp.getMaximum(), 0);
        // The voltage of 4123 mV is shown in volts with three decimals.
        assertEquals("4.123", text(home.voltageText));
        assertEquals("Charging: AC", text(home.statusText));
        assertEquals(View.GONE, home.idleView.getVisibility());
        // Switching to discharging makes the idle view visible again.
        battery(BATTERY_STATUS_DISCHARGING, 0);
        assertEquals(View.VISIBLE, home.idleView.getVisibility());
    }

    @Test
    public void chargeSpeedShimmersByCurrent() {
        start(BATTERY_STATUS_DISCHARGING, 0);
        List<Object> shimmered = new ArrayList<>();
        // Replacing the indicator's listener records the target of every animator it starts, in
        // order.
        home.chargeIndicator.listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                shimmered.add(((ObjectAnimator) animation).getTarget());
            }
        };
        battery(BATTERY_STATUS_CHARGING, 2000000);
        battery(BATTERY_STATUS_CHARGING, 600000);
        // 2 A shows fast, 600000 µA still shows normal and one below that shows slow, so 600000 is
        // normal's inclusive lower bound. The final discharging state must start nothing.
        battery(BATTERY_STATUS_CHARGING, 599999);
        battery(BATTERY_STATUS_DISCHARGING, 0);
        assertEquals(Arrays.asList(home.fastChargeSpeed, home.normalChargeSpeed, home.slowChargeSpeed), shimmered);
    }

    @Test
    public void timeLeft() {
        start(BATTERY_STATUS_CHARGING, 2000000);
        assertEquals(main.getString(R.string.charge_left), text(home.careTitle));
        // Kept as text; the check below compares strings, which matches time order only while both
        // texts share one format.
        String fast = text(home.timeLeft);
        battery(BATTERY_STATUS_CHARGING, 100000);
        // a faster charger needs less time to full
        assertTrue(fast.compareTo(text(home.timeLeft)) < 0);
        battery(BATTERY_STATUS_DISCHARGING, 0);
        assertEquals(main.getString(R.string.usage_remain), text(home.careTitle));
        assertEquals(View.VISIBLE, home.timeLeft.getVisibility());
        // When the battery is full, the title changes and the time is made INVISIBLE, which keeps
        // its layout space.
        battery(BATTERY_STATUS_FULL, 0);
        assertEquals(main.getString(R.string.batt_is_full), text(home.careTitle));
        assertEquals(View.INVISIBLE, home.timeLeft.getVisibility());
    }

    @Test
    public void problemCount() {
        // One minute past five hours, so a count of whole hours still reads 5 after the test's own
        // running time.
        long fiveHoursAgo = System.currentTimeMillis() - 5 * 3600000L - 60000;
        // commit() writes synchronously, so the value is in place before the activity reads it.
        prefs.edit().putString("last_optimise", AnalyticsLogger.getDateTimeFormat().format(new Date(fiveHoursAgo))).commit();
        start(BATTERY_STATUS_DISCHARGING, 0);
        assertEquals(main.getString(R.string.battery_problems) + ": 5", text(home.tv_problem));
        assertEquals(View.VISIBLE, home.tv_problem.getVisibility());
        assertEquals(View.VISIBLE, home.iv_dot.getVisibility());
        prefs.edit().putString("last_optimise", AnalyticsLogger.getDateTimeFormat().format(new Date())).commit();
        // Re-reading the just-written current time gives zero problems, which hides both the text
        // and the dot.
        main.refreshOptimiseTime();
        assertEquals(View.GONE, home.tv_problem.getVisibility());
        assertEquals(View.GONE, home.iv_dot.getVisibility());
    }

    @Test
    public void firstRunHintTargetsOptimise() {
        start(BATTERY_STATUS_DISCHARGING, 0);
        // The hint appears after a delay, so the looper clock is moved forward two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View hint = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(hint instanceof TapTargetView);
        int[] at = new int[2];
        home.tv_optimise.getLocationOnScreen(at);
        // A down event at the centre of tv_optimise followed by a click counts as tapping the
        // hint's target. That opens OptimiseActivity, just as the plain button does afterwards.
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                at[0] + home.tv_optimise.getWidth() / 2f, at[1] + home.tv_optimise.getHeight() / 2f, 0));
        hint.performClick();
        String optimise = OptimiseActivity.class.getName();
        assertEquals(optimise, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        home.tv_optimise.performClick();
        assertEquals(optimise, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unitChangeConvertsTemperature() {
        start(BATTERY_STATUS_DISCHARGING, 0);
        prefs.edit().putString("temp_unit", main.getString(R.string.F_degree)).commit();
        main.sendBroadcast(new Intent("action_change_unit"));
        shadowOf(Looper.getMainLooper()).idle();
        // 30 °C becomes 86 °F (30 × 9/5 + 32), and the 100 °C bar maximum becomes 212 °F.
        assertEquals(86f, Float.parseFloat(text(home.temp)), 0.01);
        assertEquals(212f, home.progress_bar_temp.getMaximum(), 0);
        assertEquals(main.getString(R.string.F_degree), text(home.unit_of_temp));
    }
}
