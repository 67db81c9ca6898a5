/*
 * Robolectric tests for the shared BatteryDatabase. They check that only today's readings reach
 * GraphFragment's three charts, with unit scaling applied. They also check that video counts match
 * one exact date string and that charge-history rows can still be read after another handle
 * closes.
 */
package app.battery.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import app.battery.core.model.BatteryReading;
import app.battery.core.model.ChargeHistory;
import app.battery.fragment.GraphFragment;

import com.melsator.batterymanager.utils.AnalyticsLogger;

import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryDatabaseTest {

    private final BatteryDatabase database = BatteryDatabase.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void graphPlotsTodaysReadingsInColumnOrder() {
        // Dated 24/02/2020 so it is not today; only the second reading, stamped with the current
        // time, may appear in the charts.
        database.insertReading(new BatteryReading("10:00:00 24/02/2020", 10, 3000, 200));
        database.insertReading(new BatteryReading(AnalyticsLogger.getDateTimeFormat().format(new Date()), 57, 4200, 315));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GraphFragment fragment = new GraphFragment();
        // commitNow runs the fragment's lifecycle synchronously, so the charts are filled before
        // they are read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        List<PointValue> level = fragment.levelchart.getLineChartData().getLines().get(0).getValues();
        assertEquals(1, level.size());
        assertEquals(57f, level.get(0).getY(), 0f);
        // A stored 4200 reads back as 4.2 and 315 as 31.5, so voltage is divided by 1000 and
        // temperature by 10 before plotting.
        assertEquals(4.2f, fragment.voltagechart.getLineChartData().getLines().get(0).getValues().get(0).getY(), 1e-4f);
        assertEquals(31.5f, fragment.temperaturechart.getLineChartData().getLines().get(0).getValues().get(0).getY(), 1e-4f);
    }

    @Test
    public void countVideosTodayCountsOnlyThatDay() {
        database.insertVideo("25/02/2020");
        database.insertVideo("25/02/2020");
        database.insertVideo("26/02/2020");
        // Counting compares the whole date string: there are two rows for 25/02/2020 and none for
        // a day with no insert.
        assertEquals(2, database.countVideosToday("25/02/2020"));
        assertEquals(0, database.countVideosToday("24/02/2020"));
    }

    @Test
    public void chargeHistoryReadBackAfterAnotherCallersClose() {
        database.open();
        BatteryDatabase other = BatteryDatabase.getInstance(RuntimeEnvironment.getApplication());
        // A second getInstance handle opens and closes on its own; database.db must still answer
        // afterwards, so one caller's close does not end the other's access.
        other.open();
        other.insertChargeHistory(new ChargeHistory(99, "d", 2, 20, 100, "1h", "5m", ""));
        other.close();
        Cursor c = database.db.rawQuery("SELECT * FROM charge_history", null);
        c.moveToNext();
        // The id 99 passed in is not what is stored, while columns 2, 3 and 7 hold the third,
        // fourth and eighth constructor arguments.
        assertNotEquals(99, c.getInt(0));
        assertEquals(2, c.getInt(2));
        assertEquals(20, c.getInt(3));
        assertEquals("", c.getString(7));
        c.close();
        database.close();
    }
}
