/*
 * Copies a temperature seek bar's progress into a label with no unit conversion. Unlike the other
 * two slider listeners, it sets no changed flag.
 */
package com.melsator.batterymanager.view.listener;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsator.batterymanager.utils.AnalyticsLogger;

/**
 * Warning-temperature slider: the progress is already in the unit shown (°C or °F) and is shown
 * with one decimal, e.g. 45 gives "45.0".
 */
public class TempSeekListener implements SeekBar.OnSeekBarChangeListener {
    public Activity activity;
    public TextView valueText;

    public TempSeekListener(Activity activity, TextView valueText) {
        this.activity = activity;
        this.valueText = valueText;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The int progress is turned into a string and passed to AnalyticsLogger.formatDecimal
        // with 1 as the second argument.
        valueText.setText(AnalyticsLogger.formatDecimal(String.valueOf(progress), 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
