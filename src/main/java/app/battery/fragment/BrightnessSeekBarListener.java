/*
 * Listener for the brightness dialog's bar. Every progress change, whether from the user or from
 * code, is written straight to the system brightness setting and shown as a percentage.
 */
package app.battery.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsator.batterymanager2.R;

/**
 * SeekBar listener of the brightness dialog: writes the system brightness and shows it as a
 * percentage of the bar's maximum, as ControlFragment does when it opens the dialog.
 */
public class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public ControlFragment fragment;
    public TextView tvBright;
    public ContentResolver contentResolver;
    public Dialog dialog;

    public BrightnessSeekBarListener(ControlFragment fragment, TextView tvBright,
                                     ContentResolver contentResolver, Dialog dialog) {
        this.fragment = fragment;
        this.tvBright = tvBright;
        this.contentResolver = contentResolver;
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The app must hold permission to write system settings for this call to succeed. Progress
        // is stored unscaled, so the bar's maximum sets the highest value written.
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress);
        // The percentage is an integer, rounded down. With a maximum of 255, progress 128 gives
        // 12800 / 255 = 50%.
        tvBright.setText(fragment.context.getString(R.string.brightness) + ": "
                + ((progress * 100) / seekBar.getMax()) + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
