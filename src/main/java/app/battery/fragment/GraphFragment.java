/*
 * Plots today's battery history as three line charts: level in percent, temperature in the saved
 * unit, and voltage in volts. plotBatteryData reads every row of the battery table whose date
 * contains today's date, turns each reading into one point per chart at x equal to its index, and
 * labels the x-axes at only the first, middle and last readings. onCreateView binds the headers
 * and charts, then plots at once; later calls to plotBatteryData do nothing until rootView exists.
 * setMenuVisibility loads the native ad the first time the page becomes visible with a view in
 * place.
 */
package app.battery.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.battery.core.db.BatteryDatabase;
import app.battery.core.model.BatteryReading;
import app.nativeads.NativeAdLoader;
import com.melsator.batterymanager.utils.AnalyticsLogger;
import com.melsator.batterymanager.utils.AppPrefs;

import com.melsator.batterymanager2.R;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

public class GraphFragment extends Fragment {

    public View rootView;
    public TextView temp, level, voltage;
    public LineChartView levelchart, temperaturechart, voltagechart;
    public Context context;

    public GraphFragment() {
    }

    @Override
    public void onAttach(@NonNull Context _context) {
        context = _context;
        super.onAttach(_context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_graph, null);

        temp = rootView.findViewById(R.id.tv_temp);
        // The unit in the header comes from the same preference that decides whether plotted
        // temperatures are converted to Fahrenheit.
        temp.setText(context.getString(R.string.temperature) + " (" + AppPrefs.getTempUnit(context) + ")");
        level = rootView.findViewById(R.id.tv_level);
        // Appends to the layout's own text; each onCreateView inflates a fresh view, so the suffix
        // is added only once per view.
        level.setText(level.getText().toString() + " (%)");
        voltage = rootView.findViewById(R.id.tv_vol);
        voltage.setText(voltage.getText().toString() + " (V)");


        levelchart = rootView.findViewById(R.id.chart);
        temperaturechart = rootView.findViewById(R.id.chart2);
        voltagechart = rootView.findViewById(R.id.chart3);

        plotBatteryData();

        return rootView;
    }

    public void plotBatteryData() {
        if (rootView != null) {


            // Rewritten on every plot so a unit change shows up in the header when the charts are
            // redrawn.
            temp.setText(context.getString(R.string.temperature) + " (" + AppPrefs.getTempUnit(context) + ")");

            BatteryDatabase db = BatteryDatabase.getInstance(context);
            // The database is opened before the raw query and closed only after the cursor is
            // closed.
            db.open();
            String date = AnalyticsLogger.getTodayDate();
            List<BatteryReading> list = new ArrayList<>();
            // The LIKE pattern with wildcards on both sides matches any row whose date column
            // contains today's date string anywhere.
            Cursor cursor = db.db.rawQuery("SELECT * FROM battery WHERE date LIKE '%" + date + "%'", null);
            while (cursor.moveToNext()) {
                // Columns are read by position, so the table's column order must match the
                // BatteryReading constructor's parameter order.
                list.add(new BatteryReading(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getInt(4)));
            }
            cursor.close();
            db.close();
            List<PointValue> charge_list = new ArrayList<>();
            List<AxisValue> batt_level_x1 = new ArrayList<>();


            List<PointValue> temp_list = new ArrayList<>();
            List<AxisValue> temp_x = new ArrayList<>();
            List<PointValue> volt_list = new ArrayList<>();
            List<AxisValue> volt_x = new ArrayList<>();

            // X is the reading's index, not its time, so points are evenly spaced whatever the
            // gaps between readings.
            for (int i = 0; i < list.size(); i++) {
                charge_list.add(new PointValue(i, list.get(i).getLevel()));
                int temperature = list.get(i).getTemperature();

                if (AppPrefs.getTempUnit(context).equals(context.getString(R.string.F_degree))) {
                    // Temperatures are in tenths of a degree, so the offset is 320 instead of 32:
                    // 300 (30.0 °C) becomes 300 * 9 / 5 + 320 = 860, plotted as 86.0 °F; integer
                    // division truncates, so 301 also gives 861.
                    temperature = temperature * 9 / 5 + 320;
                }

                temp_list.add(new PointValue(i, temperature / 10f));
                // Dividing by 1000 turns the stored value into the volts named in the header, e.g.
                // 4200 becomes 4.2.
                volt_list.add(new PointValue(i, list.get(i).getVoltage() / 1000f));

                // With 10 readings labels go at 0, 5 and 9; with 2 at 0 and 1; with 1 reading all
                // three tests hit index 0 and only one label is added; with none the axes get no
                // labels.
                if ((i == 0) || (i == list.size() / 2) || (i == list.size() - 1)) {

                    AxisValue batt = new AxisValue(list.get(i).getLevel());
                    // Every stored date must have at least five characters, otherwise substring
                    // throws.
                    batt.setLabel(list.get(i).getDate().substring(0, 5));
                    // setValue replaces the constructor's value with the index, so each label sits
                    // under the matching point.
                    batt.setValue(i);
                    batt_level_x1.add(batt);


                    AxisValue temper = new AxisValue(temperature / 10f);
                    temper.setLabel(list.get(i).getDate().substring(0, 5));
                    temper.setValue(i);
                    temp_x.add(temper);

                    AxisValue volt = new AxisValue(list.get(i).getVoltage() / 1000f);
                    volt.setLabel(list.get(i).getDate().substring(0, 5));
                    volt.setValue(i);
                    volt_x.add(volt);
                }

            }


            Line level_line = new Line(charge_list);
            level_line.setColor(context.getResources().getColor(R.color.colorBlue));
            level_line.setPointRadius(3);
            level_line.setHasPoints(true);
            List<Line> level_lines = new ArrayList<>();
            level_lines.add(level_line);
            LineChartData level_data = new LineChartData();
            level_data.setLines(level_lines);

            Axis level_axis = new Axis();
            level_axis.setValues(batt_level_x1);

            level_data.setAxisXBottom(level_axis);
            level_data.setAxisYLeft(new Axis());

            levelchart.setLineChartData(level_data);
            // Zoom is turned off on all three charts, so they always show the whole day.
            levelchart.setZoomEnabled(false);


            Line temper_line = new Line(temp_list);
            temper_line.setColor(context.getResources().getColor(R.color.colorPink));
            temper_line.setPointRadius(3);
            temper_line.setHasPoints(true);
            List<Line> temper_lines = new ArrayList<>();
            temper_lines.add(temper_line);
            LineChartData temper_data = new LineChartData();
            temper_data.setLines(temper_lines);
            Axis temper_axis = new Axis();
            temper_axis.setValues(temp_x);
            temper_data.setAxisXBottom(temper_axis);

            temper_data.setAxisYLeft(new Axis());

            temperaturechart.setLineChartData(temper_data);
            temperaturechart.setZoomEnabled(false);


            Line volt_line = new Line(volt_list);
            volt_line.setColor(context.getResources().getColor(R.color.colorViolet));
            volt_line.setPointRadius(3);
            volt_line.setHasPoints(true);
            volt_line.setAreaTransparency(64);
            volt_line.setFilled(false);
            List<Line> volt_lines = new ArrayList<>();
            volt_lines.add(volt_line);
            LineChartData volt_data = new LineChartData();
            volt_data.setLines(volt_lines);
            Axis volt_axis = new Axis();
            volt_axis.setValues(volt_x);
            volt_data.setAxisXBottom(volt_axis);

            volt_data.setAxisYLeft(new Axis());

            voltagechart.setLineChartData(volt_data);

            // Value label settings are applied to the data already attached to the chart, after
            // setLineChartData.
            voltagechart.getLineChartData().setValueLabelBackgroundAuto(true);
            voltagechart.getLineChartData().setValueLabelBackgroundEnabled(true);
            voltagechart.setZoomEnabled(false);

            voltagechart.setHorizontalFadingEdgeEnabled(true);
            voltagechart.setFadingEdgeLength(64);

        }
    }

    /**
     * Set once the ad load has been tried, so later visibility changes do not load another ad.
     */
    public boolean loaded = false;

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        // The load waits for a visible call after rootView exists; a visible call before that
        // leaves loaded false, so a later one still tries.
        if (visible) {

            if (rootView != null) {
                if (!loaded) {
                    try {
                        LinearLayout ln_native = rootView.findViewById(R.id.ln_native);
                        NativeAdLoader.loadNativeAdRandom(ln_native, getActivity(), true, false);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Set even when the load threw, so a failed load is not retried.
                    loaded = true;
                }
            }
        }
    }

}
