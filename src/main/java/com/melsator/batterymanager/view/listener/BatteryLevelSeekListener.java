/*
 * Updates a value label whenever its seek bar moves. It also raises a flag shared with the caller
 * through a one-element array, so the caller sees the change without a callback.
 */
package com.melsator.batterymanager.view.listener;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Low-battery slider: each step is 5 percent, so progress 3 shows 20, the level Save stores.
 * A move sets changed[0], which lets Save store the value.
 */
public class BatteryLevelSeekListener implements SeekBar.OnSeekBarChangeListener {
    public Activity activity;
    public boolean[] changed;
    public TextView valueText;

    public BatteryLevelSeekListener(Activity activity, boolean[] changed, TextView valueText) {
        this.activity = activity;
        this.changed = changed;
        this.valueText = valueText;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Set whether or not fromUser is true, so a programmatic setProgress also marks the value
        // as changed.
        changed[0] = true;
        // Progress 0 shows 5.
        valueText.setText(String.valueOf(progress * 5 + 5));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
