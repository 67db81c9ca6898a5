/*
 * Shows the app's settings and saves the user's changes. onCreate loads stored values into labels
 * and switches through AppPrefs, then gives each row either a switch toggle or a dialog that
 * writes to the "my_settings" shared preferences. The notification switch gates the dependent rows
 * through setOptionsEnabled, and each child switch then gates its own sub-row through
 * setTimeEnabled, setHeatFreqEnabled or setBattLowLevelEnabled. Some changes broadcast
 * "action_change_unit" or "action_noti_on_off" so other components can react, and a receiver for
 * "action_language_changed" closes the screen. The warning temperature is kept in Celsius and
 * converted to Fahrenheit only for display and input when that unit is selected.
 */
package com.melsator.batterymanager.view.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melsator.batterymanager.utils.AnalyticsLogger;
import com.melsator.batterymanager.utils.AppPrefs;
import com.melsator.batterymanager.utils.PremiumHelper;
import com.melsator.batterymanager.view.listener.BatteryLevelSeekListener;
import com.melsator.batterymanager.view.listener.FreqSeekListener;
import com.melsator.batterymanager.view.listener.TempSeekListener;
import app.nativeads.NativeAdLoader;
import com.melsator.batterymanager2.R;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import com.suke.widget.SwitchButton;
import com.unity3d.ads.UnityAds;
import com.willy.ratingbar.ScaleRatingBar;

/**
 * Activity for the settings screen; every view field below is bound once in onCreate and read
 * later by the listeners and the enable helpers.
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Labels showing the current value of each setting; the listeners rewrite them after saving so
     * the screen matches what was stored.
     */
    public TextView languageText, notiStatText, showChargeStatText, timeText, tempUnitText, heatText, freqText,
            battLowLevelText, gemText;
    public ImageView backImage, removeAdsImage;
    /**
     * Clickable rows; a row's enabled flag decides whether it reacts to taps, and its alpha (1 or
     * 0.5) shows that state.
     */
    public LinearLayout languageLayout, unitLayout, notiLayout, showHisLayout, battSaverLayout,
            timeLayout, reminderLayout, heatLayout, freqLayout, battLowLevelLayout, battLowLayout;
    /**
     * Each switch's checked state mirrors one stored boolean; the checked-change listeners set in
     * onCreate write it back.
     */
    public SwitchButton notiSwitch, showHisSwitch, battSaverSwitch, tempReminderSwitch, battLowSwitch;

    //finish activity if language changed
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered at the end of onCreate reaches this receiver, and the
            // intent's contents are not read.
            finish();

        }
    };

    /**
     * Seed values for the time picker; 12:00:00 stays in use if the saved time can't be parsed,
     * and the picker callback updates all three so the next open starts at the last choice. The
     * seconds value lives only in memory, because the saved string holds hours and minutes only.
     */
    public int pickedHour = 12, pickedMinute = 0, pickedSecond = 0;

    /**
     * Builds the screen in a fixed order: bind views, fill labels and switches from stored values,
     * apply the enable rules, attach listeners, then register the language receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Two separate native ad slots, each loaded into its own container in the layout.
        NativeAdLoader.loadNativeAdRandom(findViewById(R.id.ln_native), this,
                false, false);

        NativeAdLoader.loadNativeAdRandom(findViewById(R.id.ln_native_2), this,
                false, false);

        languageText = findViewById(R.id.tv_language);
        notiStatText = findViewById(R.id.tv_noti_stat);
        showChargeStatText = findViewById(R.id.tv_show_charge_stat);
        timeText = findViewById(R.id.tv_time);
        tempUnitText = findViewById(R.id.tv_temp_unit);
        heatText = findViewById(R.id.tv_heat);
        freqText = findViewById(R.id.tv_freq);
        battLowLevelText = findViewById(R.id.tv_batt_low_level);
        gemText = findViewById(R.id.tv_gem);
        backImage = findViewById(R.id.iv_back);
        removeAdsImage = findViewById(R.id.iv_remove_ads);

        languageLayout = findViewById(R.id.ln_language);
        unitLayout = findViewById(R.id.ln_unit);
        notiLayout = findViewById(R.id.ln_noti);
        showHisLayout = findViewById(R.id.ln_show_his);
        battSaverLayout = findViewById(R.id.ln_batt_saver);
        timeLayout = findViewById(R.id.ln_time);
        reminderLayout = findViewById(R.id.ln_reminder);
        heatLayout = findViewById(R.id.ln_heat);
        freqLayout = findViewById(R.id.ln_freq);
        battLowLevelLayout = findViewById(R.id.ln_batt_low_level);
        battLowLayout = findViewById(R.id.ln_batt_low);

        notiSwitch = findViewById(R.id.sb_noti);
        showHisSwitch = findViewById(R.id.sb_show_his);
        battSaverSwitch = findViewById(R.id.sb_batt_saver);
        tempReminderSwitch = findViewById(R.id.sb_temp_reminder);
        battLowSwitch = findViewById(R.id.sb_batt_low);

        // The remove-ads shortcut is shown only while ads are still on.
        if (AppPrefs.isAdsRemoved(this))
            removeAdsImage.setVisibility(View.GONE);
        else
            removeAdsImage.setVisibility(View.VISIBLE);

        gemText.setText(String.valueOf(AppPrefs.getGemCount(this)));
        languageText.setText(AppPrefs.getLanguage(this));
        tempUnitText.setText(AppPrefs.getTempUnit(this));
        // The stored level gets a percent sign, so 15 is shown as "15%".
        battLowLevelText.setText(String.valueOf(AppPrefs.getLowBatteryLevel(this)).concat("%"));
        // Read straight from "my_settings" with "22:00" as the default; the "HH:mm" shape matters
        // because the parse below cuts the string by position.
        timeText.setText(getSharedPreferences("my_settings", Context.MODE_PRIVATE)
                .getString("power_save_time", "22:00"));
        // Joined as number, space, then the localized minute word, e.g. 10 becomes "10 " plus that
        // word.
        freqText.setText(String.valueOf(AppPrefs.getWarningFrequency(this)).concat(" ").concat(getString(R.string.minute)));
        // Sets the unit label and the warning temperature text in the selected unit.
        refreshTempUnit();

        // These setChecked calls run before any checked-change listener is attached, so loading
        // the screen writes no preferences and sends no broadcast.
        notiSwitch.setChecked(AppPrefs.isNotiOn(this));
        showHisSwitch.setChecked(AppPrefs.isChargeHistoryOn(this));
        battSaverSwitch.setChecked(AppPrefs.isPowerSaverOn(this));
        tempReminderSwitch.setChecked(AppPrefs.isTempRemindOn(this));
        battLowSwitch.setChecked(AppPrefs.isLowBatteryOn(this));
        // Rows that depend on notifications are greyed out and disabled while notifications are
        // off. This follows the switches' initial states, because a disabled switch ignores
        // setChecked.
        setOptionsEnabled(AppPrefs.isNotiOn(this));

        // Labels reflect the stored values before the row states are narrowed.
        setNotiStatus(AppPrefs.isNotiOn(this));
        setShowChargeStatus(AppPrefs.isChargeHistoryOn(this));
        // setOptionsEnabled(true) enables every sub-row, so each one is then narrowed to its own
        // switch; with notifications off all three stay disabled whatever their switches say.
        if (AppPrefs.isNotiOn(this)) { //turn on
            setTimeEnabled(AppPrefs.isPowerSaverOn(this));
            setHeatFreqEnabled(AppPrefs.isTempRemindOn(this));
            setBattLowLevelEnabled(AppPrefs.isLowBatteryOn(this));
        } else { //turned off
            setTimeEnabled(false);
            setHeatFreqEnabled(false);
            setBattLowLevelEnabled(false);
        }

        try {
            // Characters 0–1 are the hour and 3–4 the minutes, so "22:00" gives 22 and 0. A
            // shorter or non-numeric string throws, and the catch keeps whatever was parsed before
            // the failure.
            pickedHour = Integer.parseInt(timeText.getText().toString().substring(0, 2));
            pickedMinute = Integer.parseInt(timeText.getText().toString().substring(3, 5));
        } catch (Exception e) {
            e.printStackTrace();
        }

        removeAdsImage.setOnClickListener(v -> PremiumHelper.openRemoveAds(this));

        // The back icon and the system back key go through the same close-and-ad path.
        backImage.setOnClickListener(v -> closeWithAd());

        languageLayout.setOnClickListener(v -> startActivity(new Intent(this, SelectLanguage.class)));

        //unit
        unitLayout.setOnClickListener(v -> {
            final Dialog dialog = new Dialog(this, R.style.TransDialog);
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_unit, null);

            TextView titleText = view.findViewById(R.id.tv_title);
            titleText.setText(getString(R.string.temp_unit));

            RadioButton radio1 = view.findViewById(R.id.rb_1);
            RadioButton radio2 = view.findViewById(R.id.rb_2);

            String currentUnit = AppPrefs.getTempUnit(this);
            // The stored unit is compared with the radio labels themselves, so the first radio is
            // checked only on an exact text match and any other value checks the second.
            if (radio1.getText().toString().equals(currentUnit)) {
                radio1.setChecked(true);
                radio2.setChecked(false);
            } else {
                radio1.setChecked(false);
                radio2.setChecked(true);
            }

            TextView saveText = view.findViewById(R.id.tv_save);
            saveText.setOnClickListener(v1 -> {
                // The saved value is the checked radio's label text, which is also what
                // refreshTempUnit compares against the Fahrenheit string.
                String unit = radio1.isChecked() ? radio1.getText().toString() : radio2.getText().toString();

                SharedPreferences.Editor editor = getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit();
                editor.putString("temp_unit", unit);
                editor.apply();

                // The screen's labels are refreshed before other components are told about the
                // change.
                refreshTempUnit();
                dialog.dismiss();

                sendBroadcast(new Intent("action_change_unit"));
            });

            ImageView closeImage = view.findViewById(R.id.iv_close);
            closeImage.setOnClickListener(v1 -> dialog.dismiss());
            TextView cancelText = view.findViewById(R.id.tv_cancel);
            cancelText.setOnClickListener(v1 -> dialog.dismiss());

            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();

        });

        //noti
        notiLayout.setOnClickListener(view -> notiSwitch.setChecked(!notiSwitch.isChecked()));

        // Runs on every change of the master switch, including the setChecked(true) from the
        // dialog's keep-on button below.
        notiSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> {

            setNotiStatus(isChecked);
            SharedPreferences.Editor editor = getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit();
            // The new state is written before the dialog and the broadcast, so receivers of the
            // broadcast see the updated value.
            editor.putBoolean("noti_on", isChecked);
            editor.apply();

            // Turning notifications off opens a dialog that can't be dismissed by back or outside
            // taps; only its two buttons close it.
            if (!isChecked) {
                final Dialog dialog = new Dialog(this, R.style.TransDialog);
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.dialog_noti_off, null);

                TextView text1 = view.findViewById(R.id.tv_ok);
                text1.setOnClickListener(view1 -> dialog.dismiss());
                TextView text2 = view.findViewById(R.id.tv_keep_on);
                text2.setOnClickListener(view1 -> {
                    // This re-enters the listener with true, which saves true, broadcasts again
                    // and re-enables the dependent rows.
                    notiSwitch.setChecked(true);

                    dialog.dismiss();
                });

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setContentView(view);
                dialog.show();
            }

            // Sent for both on and off.
            sendBroadcast(new Intent("action_noti_on_off"));

            // The dependent rows follow the master switch on every change. Turned on, each child
            // row then follows its own switch, as in onCreate.
            setOptionsEnabled(isChecked);
            if (isChecked) {
                setTimeEnabled(battSaverSwitch.isChecked());
                setHeatFreqEnabled(tempReminderSwitch.isChecked());
                setBattLowLevelEnabled(battLowSwitch.isChecked());
            }
        });

        //show his
        showHisLayout.setOnClickListener(view -> showHisSwitch.setChecked(!showHisSwitch.isChecked()));

        // Only the label and the stored flag change; no other row depends on this switch.
        showHisSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> {

            setShowChargeStatus(isChecked);

            SharedPreferences.Editor editor = getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit();
            editor.putBoolean("setting_charge_history_on", isChecked);
            editor.apply();
        });

        //batt saver
        battSaverLayout.setOnClickListener(view -> battSaverSwitch.setChecked(!battSaverSwitch.isChecked()));

        // The power-saver switch decides whether the time row can be tapped.
        battSaverSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> {

            setTimeEnabled(isChecked);
            SharedPreferences.Editor editor = getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit();
            editor.putBoolean("power_saver_on", isChecked);
            editor.apply();
        });

        //batt low
        battLowLayout.setOnClickListener(view -> battLowSwitch.setChecked(!battLowSwitch.isChecked()));

        // The low-battery switch decides whether its level row can be tapped.
        battLowSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> {

            setBattLowLevelEnabled(isChecked);
            SharedPreferences.Editor editor = getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit();
            editor.putBoolean("low_battery_stat", isChecked);
            editor.apply();
        });

        //batt low level
        battLowLevelLayout.setOnClickListener(view -> {
            final Dialog dialog = new Dialog(this, R.style.TransDialog);
            View view1 = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_progress, null);

            TextView titleText = view1.findViewById(R.id.tv_title);
            titleText.setText(this.getString(R.string.bat_low_level));

            TextView valueText = view1.findViewById(R.id.tv_value);
            TextView unitText = view1.findViewById(R.id.tv_unit);
            unitText.setText("%");
            final SeekBar seekBar = view1.findViewById(R.id.sb_value);

            int currentBatLowLevel = AppPrefs.getLowBatteryLevel(this);

            valueText.setText(String.valueOf(currentBatLowLevel));
            seekBar.setMax(19);
            // Maps the stored level back to a position: 15 gives (15-1)/5 = 2, which saves as 2 ×
            // 5 + 5 = 15; 100 gives 19. A level such as 12 also lands on 2 and becomes 15 only if
            // saved after a move.
            seekBar.setProgress((currentBatLowLevel-1)/5);
            // One-element array so the flag can be shared with the listener object and read by the
            // save lambda, which can't reassign a captured local.
            final boolean[] changed = {false};
            seekBar.setOnSeekBarChangeListener(new BatteryLevelSeekListener(this, changed, valueText));

            TextView saveText = view1.findViewById(R.id.tv_save);
            saveText.setOnClickListener(v -> {
                int value = seekBar.getProgress() * 5;

                // only saved when the seek bar was moved
                if (changed[0]) {
                    value = value + 5;

                    SharedPreferences.Editor editor = getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit();
                    editor.putInt("low_battery", value);
                    editor.apply();

                    // The label is read back through AppPrefs instead of being built from the
                    // local value.
                    battLowLevelText.setText(String.valueOf(AppPrefs.getLowBatteryLevel(this)).concat("%"));
                }

                dialog.dismiss();
            });

            ImageView closeImage = view1.findViewById(R.id.iv_close);
            closeImage.setOnClickListener(v -> dialog.dismiss());
            TextView cancelText = view1.findViewById(R.id.tv_cancel);
            cancelText.setOnClickListener(v -> dialog.dismiss());

            dialog.setContentView(view1);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        });

        //time
        timeLayout.setOnClickListener(view -> {

            TimePickerDialog.OnTimeSetListener onTimeSetListener = (view1, hourOfDay, minute, second) -> {
                // Hours and minutes are padded to two digits, so 7 and 5 become "07:05", the shape
                // the parse in onCreate expects.
                String time = String.valueOf(hourOfDay);
                if (hourOfDay < 10) {
                    time = "0".concat(time);
                }

                String minuteStr = String.valueOf(minute);
                if (minute < 10) {
                    minuteStr = "0".concat(minuteStr);
                }

                time = time.concat(":").concat(minuteStr);

                timeText.setText(time);

                // Remembered so the next picker opens at this time without re-reading preferences.
                pickedHour = hourOfDay;
                pickedMinute = minute;
                pickedSecond = second;

                SharedPreferences.Editor editor = getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit();
                editor.putString("power_save_time", time);
                editor.apply();
            };

            // 24-hour picker starting at the last picked time
            TimePickerDialog tpd = TimePickerDialog.newInstance(onTimeSetListener, pickedHour, pickedMinute, pickedSecond, true);
            tpd.show(getSupportFragmentManager(), "TimePicker");
        });

        //reminder
        reminderLayout.setOnClickListener(view -> tempReminderSwitch.setChecked(!tempReminderSwitch.isChecked()));

        // The reminder switch enables or disables the heat and frequency rows together.
        tempReminderSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> {

            setHeatFreqEnabled(isChecked);
            SharedPreferences.Editor editor = getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit();
            editor.putBoolean("temp_remind_on", isChecked);
            editor.apply();
        });

        //heat
        heatLayout.setOnClickListener(view -> {
            final Dialog dialog = new Dialog(this, R.style.TransDialog);
            View view1 = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_progress, null);

            TextView titleText = view1.findViewById(R.id.tv_title);
            titleText.setText(this.getString(R.string.alarm_temp));

            TextView valueText = view1.findViewById(R.id.tv_value);
            TextView unitText = view1.findViewById(R.id.tv_unit);
            unitText.setText(AppPrefs.getTempUnit(this));
            final SeekBar seekBar = view1.findViewById(R.id.sb_value);

            float currentTemp = AppPrefs.getWarningTemperature(this);

            if (AppPrefs.getTempUnit(this).equals(getString(R.string.F_degree))) {
                // Stored Celsius is converted for display, e.g. 45 gives 45 × 9 / 5 + 32 = 113.
                float fahrenheit = ((currentTemp * 9) / 5) + 32;

                valueText.setText(AnalyticsLogger.formatDecimal(String.valueOf(fahrenheit), 1));
                seekBar.setMax(212);
                // The cast drops the fraction, so 113.9 starts the bar at 113.
                seekBar.setProgress((int) fahrenheit);
            } else {
                valueText.setText(AnalyticsLogger.formatDecimal(String.valueOf(currentTemp), 1));
                seekBar.setMax(100);
                seekBar.setProgress((int) currentTemp);
            }

            seekBar.setOnSeekBarChangeListener(new TempSeekListener(this, valueText));

            TextView saveText = view1.findViewById(R.id.tv_save);
            // Unlike the level and frequency dialogs, this saves on every tap whether or not the
            // bar moved, so a stored 45.5 °C is rewritten as 45.0.
            saveText.setOnClickListener(v -> {
                float value = seekBar.getProgress();

                if (AppPrefs.getTempUnit(this).equals(getString(R.string.F_degree)))
                    value = ((value - 32) * 5) / 9;

                SharedPreferences.Editor editor = getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit();
                editor.putFloat("warning_temperature", value);
                editor.apply();

                // Redraws the warning temperature label from the newly stored value.
                refreshTempUnit();

                dialog.dismiss();
            });

            ImageView closeImage = view1.findViewById(R.id.iv_close);
            closeImage.setOnClickListener(v -> dialog.dismiss());
            TextView cancelText = view1.findViewById(R.id.tv_cancel);
            cancelText.setOnClickListener(v -> dialog.dismiss());

            dialog.setContentView(view1);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();

        });

        //freq
        freqLayout.setOnClickListener(view -> {
            final Dialog dialog = new Dialog(this, R.style.TransDialog);
            View view1 = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_progress, null);

            TextView titleText = view1.findViewById(R.id.tv_title);
            titleText.setText(this.getString(R.string.alarm_freq));

            TextView valueText = view1.findViewById(R.id.tv_value);
            TextView unitText = view1.findViewById(R.id.tv_unit);
            unitText.setText(getString(R.string.minute));

            final SeekBar seekBar = view1.findViewById(R.id.sb_value);

            int currentMin = AppPrefs.getWarningFrequency(this);

            valueText.setText(String.valueOf(currentMin));
            seekBar.setMax(35);
            // A stored 10 gives (10-1)/5 = 1, which saves as 1 × 5 + 5 = 10; 180 gives 35.
            seekBar.setProgress((currentMin-1)/5);
            final boolean[] changed = {false};
            seekBar.setOnSeekBarChangeListener(new FreqSeekListener(this, changed, valueText));

            TextView saveText = view1.findViewById(R.id.tv_save);
            saveText.setOnClickListener(v -> {
                int value = seekBar.getProgress() * 5;

                // Saved only after the bar has been moved, as with the low-battery level.
                if (changed[0]) {
                    value = value + 5;

                    SharedPreferences.Editor editor = getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit();
                    editor.putInt("warning_frequent", value);
                    editor.apply();

                    freqText.setText(String.valueOf(AppPrefs.getWarningFrequency(this)).concat(" ").concat(getString(R.string.minute)));
                }
                dialog.dismiss();
            });

            ImageView closeImage = view1.findViewById(R.id.iv_close);
            closeImage.setOnClickListener(v -> dialog.dismiss());
            TextView cancelText = view1.findViewById(R.id.tv_cancel);
            cancelText.setOnClickListener(v -> dialog.dismiss());

            dialog.setContentView(view1);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        });

        // The rate dialog only changes its caption text; nothing is stored or sent.
        LinearLayout rateLayout = findViewById(R.id.ln_rate);
        rateLayout.setOnClickListener(view -> {
            final Dialog dialog = new Dialog(this, R.style.TransDialog);
            View view14 = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_rate, null);

            TextView rateText = view14.findViewById(R.id.text_rate);

            ScaleRatingBar simpleRatingBar = (ScaleRatingBar) view14.findViewById(R.id.simpleRatingBar);

            ImageView closeImage = view14.findViewById(R.id.iv_close);
            closeImage.setOnClickListener(v -> dialog.dismiss());

            // Only user changes update the caption; the rating is cut to an int, so 3.5 shows the
            // text for 3, and values outside 0–5 leave the caption unchanged.
            simpleRatingBar.setOnRatingChangeListener((bar, ratingCount, fromUser) -> {
                if (fromUser) {
                    switch ((int) ratingCount) {
                        case 0:
                            rateText.setText("");
                            break;
                        case 1:
                            rateText.setText(getString(R.string.very_bad));
                            break;
                        case 2:
                            rateText.setText(getString(R.string.not_good));
                            break;
                        case 3:
                            rateText.setText(getString(R.string.quite_ok));
                            break;
                        case 4:
                            rateText.setText(getString(R.string.good));
                            break;
                        case 5:
                            rateText.setText(getString(R.string.excellent));
                            break;
                    }
                }
            });

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setContentView(view14);
            dialog.show();
        });

        LinearLayout shareLayout = findViewById(R.id.ln_share);
        shareLayout.setOnClickListener(view -> AnalyticsLogger.shareApp(this));

        LinearLayout policyLayout = findViewById(R.id.ln_policy);
        policyLayout.setOnClickListener(view -> startActivity(new Intent(this, PrivacyActivity.class)));

        // Registered last in onCreate and paired with the unregister in onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("action_language_changed"));

    }

    /**
     * Releases the receiver registered in onCreate when the activity goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    /**
     * Heat and frequency rows always share one enabled state; called from onCreate, the master
     * switch and the reminder switch. The two log lines record the requested state and the
     * resulting alpha.
     */
    public final void setHeatFreqEnabled(boolean isEnabled) {
        Log.d("pewpew", isEnabled + " ");
        heatLayout.setEnabled(isEnabled);
        freqLayout.setEnabled(isEnabled);

        if (isEnabled) {
            heatLayout.setAlpha(1f);
            freqLayout.setAlpha(1f);
        } else {
            heatLayout.setAlpha(0.5f);
            freqLayout.setAlpha(0.5f);
        }
        Log.d("pewpew2", heatLayout.getAlpha() + " ");
    }

    /**
     * Sets only the On/Off text; the switch itself is left alone.
     */
    public final void setShowChargeStatus(boolean isShow) {
        String text = isShow ? getString(R.string.on) : getString(R.string.off);
        showChargeStatText.setText(text);
    }

    /**
     * Enables or dims only the level row, leaving the low-battery switch row as it is.
     */
    public final void setBattLowLevelEnabled(boolean isEnabled) {
        battLowLevelLayout.setEnabled(isEnabled);

        if (isEnabled) battLowLevelLayout.setAlpha(1f);
        else battLowLevelLayout.setAlpha(0.5f);
    }

    /**
     * Same On/Off text as setShowChargeStatus, applied to the notification label.
     */
    public final void setNotiStatus(boolean isOn) {
        String text = isOn ? getString(R.string.on) : getString(R.string.off);
        notiStatText.setText(text);
    }

    /**
     * Enables or dims the power-save time row.
     */
    public final void setTimeEnabled(boolean isEnabled) {
        timeLayout.setEnabled(isEnabled);

        if (isEnabled) timeLayout.setAlpha(1f);
        else timeLayout.setAlpha(0.5f);
    }

    /**
     * Sets every row under the notification switch, and the four child switches, to one state. The
     * notification row, unit and language rows are not touched. Passing true enables the sub-rows
     * regardless of their own switches, so callers follow it with the per-row setters.
     */
    public final void setOptionsEnabled(boolean isEnabled) {
        if (!isEnabled) {
            showHisLayout.setEnabled(false);
            showHisLayout.setAlpha(0.5f);
            showHisSwitch.setEnabled(false);
            battLowLayout.setEnabled(false);
            battLowLayout.setAlpha(0.5f);
            battLowSwitch.setEnabled(false);
            battLowLevelLayout.setEnabled(false);
            battLowLevelLayout.setAlpha(0.5f);
            battSaverLayout.setEnabled(false);
            battSaverLayout.setAlpha(0.5f);
            battSaverSwitch.setEnabled(false);
            timeLayout.setEnabled(false);
            timeLayout.setAlpha(0.5f);
            reminderLayout.setEnabled(false);
            reminderLayout.setAlpha(0.5f);
            tempReminderSwitch.setEnabled(false);
            heatLayout.setEnabled(false);
            heatLayout.setAlpha(0.5f);
            freqLayout.setEnabled(false);
            freqLayout.setAlpha(0.5f);
        } else {
            showHisLayout.setEnabled(true);
            showHisLayout.setAlpha(1f);
            showHisSwitch.setEnabled(true);
            battLowLayout.setEnabled(true);
            battLowLayout.setAlpha(1f);
            battLowSwitch.setEnabled(true);
            battLowLevelLayout.setEnabled(true);
            battLowLevelLayout.setAlpha(1f);
            battSaverLayout.setEnabled(true);
            battSaverLayout.setAlpha(1f);
            battSaverSwitch.setEnabled(true);
            timeLayout.setEnabled(true);
            timeLayout.setAlpha(1f);
            reminderLayout.setEnabled(true);
            reminderLayout.setAlpha(1f);
            tempReminderSwitch.setEnabled(true);
            heatLayout.setEnabled(true);
            heatLayout.setAlpha(1f);
            freqLayout.setEnabled(true);
            freqLayout.setAlpha(1f);
        }
    }

    /**
     * System back goes through the same path as the back icon.
     */
    @Override
    public void onBackPressed() {
        closeWithAd();
    }

    /**
     * Closes the screen, then tries an interstitial: the one held by MainActivity first, and only
     * if that reports nothing shown, the Unity placement named by the INTER_UNI string, provided
     * the SDK is initialized and the placement is ready.
     */
    public final void closeWithAd() {
        // finish() requests the close, and the ad calls below still run in this method with this
        // activity passed to them.
        finish();

        if (!MainActivity.showLoadedInterstitial()) {
            if (UnityAds.isInitialized()) {
                if (UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(this, getString(R.string.INTER_UNI));
                }
            }
        }
    }

    /**
     * Shows the unit and the warning temperature in that unit; the stored value is Celsius and
     * converted only when the unit text equals the Fahrenheit string, e.g. 45 shown as 113 with
     * one decimal place.
     */
    public final void refreshTempUnit() {
        String text = AppPrefs.getTempUnit(this);
        tempUnitText.setText(text);

        if (text.equals(getString(R.string.F_degree))) {
            float currentTemp = AppPrefs.getWarningTemperature(this);
            float fahrenheit = ((currentTemp * 9) / 5) + 32;
            heatText.setText(AnalyticsLogger.formatDecimal(String.valueOf(fahrenheit), 1).concat(text));
        } else
            heatText.setText(String.valueOf(AnalyticsLogger.formatDecimal(String.valueOf(AppPrefs.getWarningTemperature(this)), 1)).concat(text));
    }
}
