/*
 * Exercises SettingActivity row by row against the my_settings preferences it writes and the
 * broadcasts it sends. Dialog rows are read through the latest dialog and saved through its
 * tv_save view. The tests cover the temperature unit, notifications and the rows they gate, the
 * power-save time picker, three slider dialogs, and rows that only open other screens or dialogs.
 */
package com.melsator.batterymanager.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsator.batterymanager2.R;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.willy.ratingbar.ScaleRatingBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("my_settings", Context.MODE_PRIVATE);
    private SettingActivity a;

    private void start() {
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    // a click, then time for the switch animation (its listener fires when the animation ends)
    private void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    /**
     * Looks in the most recently shown dialog, so it must follow the click that opened the dialog
     * it means.
     */
    private View dlg(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private boolean sent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
        return false;
    }

    /**
     * Consumes the next started intent; if nothing was started, the null intent ends the test with
     * a NullPointerException.
     */
    private String next() {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void unitDialogSavesLabelAndBroadcasts() {
        start();
        click(v(R.id.ln_unit));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The unit dialog must be wider than 90% of the activity window; with integer maths, a
        // 1080 px window needs a dialog wider than 972 px.
        assertTrue(dialog.getWidth() > a.getWindow().getDecorView().getWidth() * 9 / 10);
        // rb_1 is checked when no unit is saved, and rb_2 selects °F.
        assertTrue(((RadioButton) dlg(R.id.rb_1)).isChecked());
        click(dlg(R.id.rb_2));
        click(dlg(R.id.tv_save));
        assertEquals("°F", prefs.getString("temp_unit", null));
        assertEquals("°F", text(v(R.id.tv_temp_unit)));
        // The default heat warning of 45 °C shows as 45 × 9 / 5 + 32 = 113.0°F once the unit
        // changes.
        assertEquals("113.0°F", text(v(R.id.tv_heat)));
        assertTrue(sent("action_change_unit"));
    }

    @Test
    public void notiOffAsksAndKeepOnTurnsItBackOn() {
        start();
        // Turning notifications off saves false and broadcasts at once, disables ln_heat and dims
        // ln_show_his to half opacity. It then asks in a dialog whose tv_keep_on undoes all of
        // this and closes the dialog.
        click(v(R.id.ln_noti));
        assertFalse(prefs.getBoolean("noti_on", true));
        assertTrue(sent("action_noti_on_off"));
        assertEquals("Off", text(v(R.id.tv_noti_stat)));
        assertFalse(v(R.id.ln_heat).isEnabled());
        assertEquals(0.5f, v(R.id.ln_show_his).getAlpha(), 0);
        click(dlg(R.id.tv_keep_on));
        assertTrue(prefs.getBoolean("noti_on", false));
        assertEquals("On", text(v(R.id.tv_noti_stat)));
        assertTrue(v(R.id.ln_heat).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openedWithNotiOffSwitchesShowSavedStates() {
        // Even with notifications off at start, both switches open checked, and turning
        // notifications on re-enables ln_batt_low_level.
        prefs.edit().putBoolean("noti_on", false).apply();
        start();
        assertTrue(a.showHisSwitch.isChecked() && a.battLowSwitch.isChecked());
        click(v(R.id.ln_noti));
        assertTrue(v(R.id.ln_batt_low_level).isEnabled());
    }

    @Test
    public void switchesSaveTheirKeysAndEnableTheirRows() {
        start();
        // ln_time stays disabled until the power saver is on, and turning the reminder off
        // disables ln_freq; each switch writes its own key.
        assertFalse(v(R.id.ln_time).isEnabled());
        click(v(R.id.ln_show_his));
        click(v(R.id.ln_batt_saver));
        click(v(R.id.ln_reminder));
        click(v(R.id.ln_batt_low));
        assertFalse(prefs.getBoolean("setting_charge_history_on", true));
        assertEquals("Off", text(v(R.id.tv_show_charge_stat)));
        assertTrue(prefs.getBoolean("power_saver_on", false));
        assertTrue(v(R.id.ln_time).isEnabled());
        assertFalse(prefs.getBoolean("temp_remind_on", true));
        assertFalse(v(R.id.ln_freq).isEnabled());
        assertFalse(prefs.getBoolean("low_battery_stat", true));
        assertEquals(0.5f, v(R.id.ln_batt_low_level).getAlpha(), 0);
    }

    @Test
    public void timePickerOpensAtSavedTimeAndSavesThePick() {
        // The time is stored as an "HH:mm" string. The picker opens on it in 24-hour mode, and a
        // pick of 7:05 is saved zero-padded as "07:05".
        prefs.edit().putString("power_save_time", "21:30").apply();
        start();
        click(v(R.id.ln_time));
        TimePickerDialog tpd = (TimePickerDialog) a.getSupportFragmentManager().findFragmentByTag("TimePicker");
        assertTrue(tpd.is24HourMode());
        assertEquals(21, tpd.getSelectedTime().getHour());
        assertEquals(30, tpd.getSelectedTime().getMinute());
        tpd.getOnTimeSetListener().onTimeSet(tpd, 7, 5, 0);
        assertEquals("07:05", prefs.getString("power_save_time", null));
        assertEquals("07:05", text(v(R.id.tv_time)));
    }

    @Test
    public void slidersSaveOnlyAfterAMove() {
        start();
        // Opening a slider dialog and saving without moving the bar writes no low_battery key.
        click(v(R.id.ln_batt_low_level));
        click(dlg(R.id.tv_save));
        assertFalse(prefs.contains("low_battery"));
        click(v(R.id.ln_batt_low_level));
        ((SeekBar) dlg(R.id.sb_value)).setProgress(19);
        assertEquals("100", text(dlg(R.id.tv_value)));
        click(dlg(R.id.tv_save));
        assertEquals(100, prefs.getInt("low_battery", 0));
        assertEquals("100%", text(v(R.id.tv_batt_low_level)));
        click(v(R.id.ln_freq));
        ((SeekBar) dlg(R.id.sb_value)).setProgress(35);
        click(dlg(R.id.tv_save));
        assertEquals(180, prefs.getInt("warning_frequent", 0));
        assertEquals("180 min", text(v(R.id.tv_freq)));
        click(v(R.id.ln_heat));
        ((SeekBar) dlg(R.id.sb_value)).setProgress(50);
        click(dlg(R.id.tv_save));
        assertEquals(50f, prefs.getFloat("warning_temperature", 0), 0);
        assertEquals("50.0°C", text(v(R.id.tv_heat)));
    }

    @Test
    public void fahrenheitWarningIsShownInFahrenheitAndStoredInCelsius() {
        prefs.edit().putString("temp_unit", "°F").apply();
        start();
        assertEquals("113.0°F", text(v(R.id.tv_heat)));
        click(v(R.id.ln_heat));
        SeekBar bar = (SeekBar) dlg(R.id.sb_value);
        // In °F the heat bar runs to 212 and shows °F values. A progress of 122 is saved as (122 −
        // 32) × 5 / 9 = 50 °C, and the 0.001 delta allows for float rounding.
        assertEquals(212, bar.getMax());
        bar.setProgress(122);
        assertEquals("122.0", text(dlg(R.id.tv_value)));
        click(dlg(R.id.tv_save));
        assertEquals(50f, prefs.getFloat("warning_temperature", 0), 0.001);
        assertEquals("122.0°F", text(v(R.id.tv_heat)));
    }

    @Test
    public void otherRows() {
        start();
        click(v(R.id.ln_language));
        assertEquals(SelectLanguage.class.getName(), next());
        click(v(R.id.ln_rate));
        ((ScaleRatingBar) dlg(R.id.simpleRatingBar)).setRating(4);
        // A rating of 4 labels the rate dialog "Good".
        assertEquals("Good", text(dlg(R.id.text_rate)));
        click(v(R.id.ln_share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        click(v(R.id.ln_policy));
        assertEquals(PrivacyActivity.class.getName(), next());
        // After the remove-ads click no ads_removed key is saved and the icon stays visible.
        click(v(R.id.iv_remove_ads));
        assertFalse(prefs.contains("ads_removed"));
        assertEquals(View.VISIBLE, v(R.id.iv_remove_ads).getVisibility());
        click(v(R.id.iv_back));
        assertTrue(a.isFinishing());
    }
}
