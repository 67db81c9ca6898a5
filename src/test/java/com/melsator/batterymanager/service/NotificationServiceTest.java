/*
 * Covers the notification service from two sides: its ongoing status notification and its charge
 * history. The battery helper sends a sticky state and then advances the looper clock by the given
 * minutes, which is how the charge durations are produced. The first test follows MainActivity's
 * service start into a foreground notification, updates it with a new reading and stops the
 * service from settings. The second charges from 20 % to full and unplugs, then expects one
 * history row and a summary dialog at the next main start that does not come back.
 */
package com.melsator.batterymanager.service;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import app.battery.core.db.BatteryDatabase;
import com.melsator.batterymanager.view.activity.MainActivity;
import com.melsator.batterymanager.view.activity.SettingActivity;
import com.melsator.batterymanager2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    Application app = RuntimeEnvironment.getApplication();

    void battery(int level, int status, int plug, int thenMinutes) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_PRESENT, true)
                .putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_STATUS, status).putExtra(EXTRA_PLUGGED, plug));
        // The clock advance between broadcasts is what the service measures as time spent in each
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(thenMinutes));
    }

    void assertShows(Notification n, String title, String text) {
        assertEquals(title, shadowOf(n).getContentTitle());
        assertEquals(text, shadowOf(n).getContentText());
    }

    @Test
    public void mainStartRunsServiceInForegroundAndSettingOffStopsIt() {
        battery(55, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand runs the path that puts the service in the foreground, so a foreground
        // notification exists to inspect.
        NotificationService s = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertShows(n, "Battery 55%", "Charging");
        // FLAG_ONGOING_EVENT marks the notification as one the user cannot swipe away.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        battery(60, BATTERY_STATUS_DISCHARGING, 0, 0);
        // Id 1 is the foreground notification, updated in place with the new level and status.
        assertShows(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1), "Battery 60%", "Discharging");

        // Turning the notification setting off stops the service rather than only hiding the
        // notification.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.ln_noti).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void chargeIsRecordedAndSummarisedOnce() {
        Robolectric.buildService(NotificationService.class).create();
        // 90 minutes charging from 20 %, then 35 minutes at full, then unplugged, which closes the
        // session.
        battery(20, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 90);
        battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC, 35);
        battery(100, BATTERY_STATUS_DISCHARGING, 0, 0);
        BatteryDatabase db = BatteryDatabase.getInstance(app);
        db.open();
        Cursor c = db.db.rawQuery("SELECT COUNT(*) FROM charge_history", null);
        c.moveToFirst();
        // Exactly one row, so the full and unplug broadcasts close a single session rather than
        // recording two.
        assertEquals(1, c.getInt(0));
        c.close();
        db.close();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("AC", text(d, R.id.tv_type));
        assertEquals("From 20% to 100%", text(d, R.id.tv_quantity));
        // 02h 05m is the 90 charging minutes plus the 35 at full; the next two rows show these
        // parts separately.
        assertEquals("02h 05m", text(d, R.id.tv_duration));
        assertEquals("01h 30m", text(d, R.id.tv_f_charge));
        assertEquals("00h 35m", text(d, R.id.tv_o_charge));
        // Pausing and resuming does not raise a new dialog; the latest dialog is still the same
        // object.
        main.pause().resume();
        assertSame(d, ShadowDialog.getLatestDialog());

        // Even with these flags changed, resuming shows no further summary, so a session is
        // summarised once.
        app.getSharedPreferences("my_settings", 0).edit().putBoolean("is_last_history_show", true)
                .putBoolean("setting_charge_history_on", false).commit();
        main.pause().resume();
        assertSame(d, ShadowDialog.getLatestDialog());
    }
}
