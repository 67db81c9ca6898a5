/*
 * A started, sticky foreground service. onCreate makes a low-importance channel on Android O and
 * later, registers batteryReceiver for battery-change broadcasts and goes foreground with a first
 * notification built from the sticky intent. onDestroy unregisters the receiver and removes the
 * notification. Each broadcast rebuilds the notification and moves a charge tracker kept in the
 * instance fields. The first plugged broadcast records the start, the first full one records
 * fullTime, and the first unplugged one writes the session and resets the fields. The fields are
 * per instance and start at zero.
 */
package com.melsator.batterymanager.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import app.battery.core.db.BatteryDatabase;
import app.battery.core.model.ChargeHistory;
import com.melsator.batterymanager.utils.AnalyticsLogger;
import com.melsator.batterymanager2.R;

import java.util.Date;
import java.util.Locale;

/**
 * Foreground service with an ongoing notification showing the battery level and status. It also
 * records each charge, from plugging in to unplugging, as a charge_history row and then sets
 * "is_last_history_show" so that MainActivity shows the summary.
 */
public class NotificationService extends Service {

    /**
     * The same id is used for the channel and for every notification built here.
     */
    public static final String CHANNEL_ID = "battery_status";
    /**
     * startForeground and notify share this id, so each update replaces the foreground
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;

    // elapsedRealtime of the plug-in and of reaching full; 0 while not charging / not yet full
    public long startTime;
    public long fullTime;
    /**
     * The level and EXTRA_PLUGGED value at plug-in, kept until the session is written.
     */
    public int startLevel;
    public int plugType;

    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0, which means level 0, a status shown as unknown, and not
            // plugged.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Posted on every broadcast; setOnlyAlertOnce keeps the repeats silent.
            manager.notify(NOTIFICATION_ID, buildNotification(level, status));

            long now = SystemClock.elapsedRealtime();
            if (plugged != 0) {
                // A startTime of 0 means no session is open, so only the first plugged broadcast
                // starts one; later broadcasts keep the start values.
                if (startTime == 0) {
                    startTime = now;
                    startLevel = level;
                    plugType = plugged;
                    fullTime = 0;
                }
                // Either a full status or a level of 100 counts, and the first such broadcast
                // fixes fullTime.
                if (fullTime == 0 && (status == BatteryManager.BATTERY_STATUS_FULL || level >= 100)) {
                    fullTime = now;
                }
            } else if (startTime != 0) {
                // Example: plugged at 0 ms, full at 5,400,000 ms, unplugged at 6,000,000 ms. That
                // gives a total of "01h 40m", full "01h 30m" and over "00h 10m".
                String timeFull = fullTime == 0 ? "" : formatDuration(fullTime - startTime);
                String timeOver = fullTime == 0 ? "" : formatDuration(now - fullTime);
                BatteryDatabase database = BatteryDatabase.getInstance(context);
                database.open();
                // The end level comes from the unplug broadcast, and the date is when the row is
                // written, not when charging began.
                database.insertChargeHistory(new ChargeHistory(0,
                        AnalyticsLogger.getDateTimeFormat().format(new Date()), plugType, startLevel, level,
                        formatDuration(now - startTime), timeFull, timeOver));
                database.close();
                getSharedPreferences("my_settings", MODE_PRIVATE).edit()
                        .putBoolean("is_last_history_show", true).apply();
                // Reset so that the next plug-in opens a new session.
                startTime = 0;
                fullTime = 0;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.main_noti_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // The sticky battery intent gives the first notification its values; the receiver then
        // keeps it current.
        Intent battery = registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Level -1 stands for no sticky intent, and buildNotification shows it as "--".
        startForeground(NOTIFICATION_ID, buildNotification(
                battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1),
                battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0)));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance starts with a fresh tracker.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate, so no broadcast reaches the receiver after the
        // service ends.
        unregisterReceiver(batteryReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Notification buildNotification(int level, int status) {
        int statusName;
        // Any status not listed, including 0 from a missing extra, is shown as unknown.
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                statusName = R.string.charging;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                statusName = R.string.discharging;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                statusName = R.string.not_charging;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                statusName = R.string.full;
                break;
            default:
                statusName = R.string.unknown;
                break;
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.main_ic_notification)
                .setContentTitle(getString(R.string.main_noti_level, level < 0 ? "--" : String.valueOf(level)))
                .setContentText(getString(statusName))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    // "02h 05m", the home tab's style
    public static String formatDuration(long millis) {
        // Counts whole minutes, rounded down: 7,530,000 ms is 125 minutes, which prints "02h 05m".
        // Anything under a minute gives "00h 00m".
        long minutes = millis / 60000;
        return String.format(Locale.US, "%02dh %02dm", minutes / 60, minutes % 60);
    }
}
