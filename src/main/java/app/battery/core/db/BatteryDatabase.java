/*
 * Keeps one SQLite helper for the file battery.db, at version 1, with three tables: battery
 * readings, charge sessions and the days videos were watched. getInstance holds a single helper
 * for the application context and builds a new one only when it is called with a different
 * application context. open() counts its callers and sets the public db field; close() closes the
 * file only when that count is back at zero. The insert and count methods get their own connection
 * from getWritableDatabase or getReadableDatabase and never read db.
 */
package app.battery.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.battery.core.model.BatteryReading;
import app.battery.core.model.ChargeHistory;

/**
 * The app's one database: battery readings, charge sessions and watched videos. Callers open()
 * before they use db and close() after; the file is closed only when every open() has had its
 * close(), so one caller's close() never pulls db from under another.
 */
public class BatteryDatabase extends SQLiteOpenHelper {

    /**
     * Shared by every caller and replaced only inside getInstance.
     */
    private static BatteryDatabase instance;

    public SQLiteDatabase db;
    private final Context context;
    /**
     * The number of open() calls that no close() has matched yet, changed only inside synchronized
     * methods.
     */
    private int openCount;

    private BatteryDatabase(Context context) {
        super(context, "battery.db", null, 1);
        this.context = context;
    }

    public static synchronized BatteryDatabase getInstance(Context context) {
        // Only the application context is stored, so the helper never holds a reference to an
        // Activity.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new BatteryDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Column order matters: callers read SELECT * rows by position.
        database.execSQL("CREATE TABLE battery (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, "
                + "level INTEGER, voltage INTEGER, temperature INTEGER)");
        database.execSQL("CREATE TABLE charge_history (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, "
                + "type INTEGER, start_level INTEGER, end_level INTEGER, time_total TEXT, time_full TEXT, "
                + "time_over TEXT)");
        database.execSQL("CREATE TABLE video (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public synchronized void open() {
        openCount++;
        // getWritableDatabase opens or creates the file, running onCreate the first time, and
        // returns the same connection while the file stays open.
        db = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // A close() at zero is ignored, so the count never goes negative. For example, after two
        // open() calls the file closes only on the second close().
        if (openCount > 0 && --openCount == 0) {
            super.close();
        }
    }

    public synchronized long insertReading(BatteryReading reading) {
        ContentValues values = new ContentValues();
        values.put("date", reading.getDate());
        values.put("level", reading.getLevel());
        values.put("voltage", reading.getVoltage());
        values.put("temperature", reading.getTemperature());
        // insert returns the new row id, or -1 when the row cannot be written.
        return getWritableDatabase().insert("battery", null, values);
    }

    /** Videos watched on day, given in the AnalyticsLogger.getDateFormat() pattern. */
    public synchronized int countVideosToday(String day) {
        // Only dates whose text equals day exactly are counted, so a day written in another format
        // matches nothing.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "video", "date = ?", new String[]{day});
    }

    public synchronized long insertVideo(String day) {
        ContentValues values = new ContentValues();
        values.put("date", day);
        return getWritableDatabase().insert("video", null, values);
    }

    /** The session's id is ignored; the table numbers its rows. */
    public synchronized long insertChargeHistory(ChargeHistory history) {
        ContentValues values = new ContentValues();
        values.put("date", history.getDate());
        values.put("type", history.getType());
        values.put("start_level", history.getStartLevel());
        values.put("end_level", history.getEndLevel());
        values.put("time_total", history.getTimeTotal());
        values.put("time_full", history.getTimeFull());
        values.put("time_over", history.getTimeOver());
        return getWritableDatabase().insert("charge_history", null, values);
    }
}
