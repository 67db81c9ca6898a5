/*
 * Drives the history chart and the database logging of the main screen through sticky battery
 * broadcasts. The helpers send a battery state, start MainActivity after a 45 % reading, insert
 * rows, and count the battery table. Each database helper opens and closes the shared instance
 * around its own work. The first test controls when a row is written through the "last_db_update"
 * and "last_date" preferences. The second seeds four of today's readings, forces a redraw with the
 * unit-change broadcast, and reads the plotted points and axis labels back from the chart views.
 */
package app.battery.fragment;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;

import app.battery.core.db.BatteryDatabase;
import app.battery.core.model.BatteryReading;

import com.melsator.batterymanager.utils.AnalyticsLogger;
import com.melsator.batterymanager.view.activity.MainActivity;
import com.melsator.batterymanager2.R;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GraphFragmentTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the app reads, so values written here steer the app's logging and
     * its temperature unit.
     */
    SharedPreferences prefs = app.getSharedPreferences("my_settings", 0);
    BatteryDatabase db = BatteryDatabase.getInstance(app);

    void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_PRESENT, true)
                .putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_VOLTAGE, 4000).putExtra(EXTRA_TEMPERATURE, 315));
        // Idling runs the receivers registered on the main looper, so the app has handled the
        // reading before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    MainActivity start() {
        battery(45);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    void insert(String date, int level) {
        db.open();
        db.insertReading(new BatteryReading(date, level, 4000, 315));
        db.close();
    }

    long rows() {
        db.open();
        // The db field is only usable between open and close, which is why the count sits inside
        // that pair.
        long n = DatabaseUtils.queryNumEntries(db.db, "battery");
        db.close();
        return n;
    }

    List<PointValue> points(LineChartView chart) {
        // Takes the first line of the chart, so the chart must already hold at least one line.
        return chart.getLineChartData().getLines().get(0).getValues();
    }

    @Test
    public void logsAtMostOncePerFiveMinutesAndWipesOnNewDay() {
        insert("10:00:00 01/01/2000", 99);
        // The epoch, formatted with the app's own date-time format, puts the last write far in the
        // past, so the next reading is due at once.
        String past = AnalyticsLogger.getDateTimeFormat().format(new Date(0));
        // "last_date" names the seeded row's day rather than today, so at start the old row is
        // wiped and one fresh reading is logged, which leaves exactly one row.
        prefs.edit().putString("last_date", "01/01/2000").putString("last_db_update", past).commit();
        start();
        assertEquals(1, rows());
        // A second reading within five minutes of the last write adds no row.
        battery(46);
        assertEquals(1, rows());
        // Rewinding the last-update time makes the next reading due again, so 47 % becomes the
        // second row.
        prefs.edit().putString("last_db_update", past).commit();
        battery(47);
        assertEquals(2, rows());
    }

    @Test
    public void chartsPlotTodaysReadings() {
        String today = AnalyticsLogger.getTodayDate();
        // With today as "last_date" nothing is wiped, and a last update in the far future keeps
        // the app from logging its own readings, so only the seeded rows plot.
        prefs.edit().putString("last_date", today).putString("last_db_update", "00:00:00 01/01/2999").commit();
        MainActivity main = start();
        GraphFragment graph = main.historyFragment;
        assertTrue(points(graph.levelchart).isEmpty());
        for (int i = 0; i < 4; i++) {
            // Writes the times 10:30 to 13:30 with levels 50 to 53, so point 3 carries 53.
            insert("1" + i + ":30:00 " + today, 50 + i);
        }
        prefs.edit().putString("temp_unit", main.getString(R.string.F_degree)).commit();
        // The charts are read only after this broadcast, which reloads them with the inserted rows
        // and the Fahrenheit unit.
        main.sendBroadcast(new Intent("action_change_unit"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(53f, points(graph.levelchart).get(3).getY(), 0);
        // 31.5 °C plots as 88.7 °F
        assertEquals(88.7f, points(graph.temperaturechart).get(0).getY(), 0.01);
        // The stored 4000 plots as 4, in volts.
        assertEquals(4f, points(graph.voltagechart).get(1).getY(), 0.001);
        assertEquals(main.getString(R.string.temperature) + " (" + main.getString(R.string.F_degree) + ")", graph.temp.getText().toString());
        List<AxisValue> axis = graph.levelchart.getLineChartData().getAxisXBottom().getValues();
        // Four points carry three labelled axis values: the second sits at x 2 and the third is
        // labelled with the last reading's time, 13:30.
        assertEquals(3, axis.size());
        assertEquals(2f, axis.get(1).getValue(), 0);
        assertEquals("13:30", new String(axis.get(2).getLabelAsChars()));
    }
}
