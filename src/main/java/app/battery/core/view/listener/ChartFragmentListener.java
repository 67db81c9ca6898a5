/*
 * Carries a MainActivity reference for ChartFragment's listener field and has no behaviour of its
 * own.
 */
package app.battery.core.view.listener;

import com.melsator.batterymanager.view.activity.MainActivity;

/**
 * ChartFragment's link back to MainActivity.
 */
public class ChartFragmentListener {

    public MainActivity mainActivity;

    public ChartFragmentListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
