/*
 * Adds no behaviour of its own: the parent's onProgressChanged applies, so progress 0 shows 5 and
 * each step adds 5.
 */
package com.melsator.batterymanager.view.listener;

import android.app.Activity;
import android.widget.TextView;

/**
 * Warning-frequency slider: the same 5-step rule as the low-battery slider, in minutes, so
 * progress 5 shows 30, the minutes Save stores. A move sets changed[0], which lets Save store it.
 */
public class FreqSeekListener extends BatteryLevelSeekListener {

    public FreqSeekListener(Activity activity, boolean[] changed, TextView valueText) {
        super(activity, changed, valueText);
    }
}
