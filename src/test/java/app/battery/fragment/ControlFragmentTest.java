/*
 * Exercises the quick-settings ControlFragment on MainActivity's second page. Tile alpha shows
 * state, 1 for on and 0.5 for off. Taps flip Wi-Fi, Bluetooth and sync directly and open system
 * settings for mobile data and location. Brightness and screen timeout change only with
 * write-settings access. System state is prepared on Robolectric shadows before start(), which
 * builds the activity, selects page 1 and clears recorded activity starts so next() sees only what
 * the taps launch.
 */
package app.battery.fragment;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_OFF_TIMEOUT;
import static android.provider.Settings.System.getInt;
import static android.provider.Settings.System.putInt;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsator.batterymanager.utils.AppPrefs;
import com.melsator.batterymanager.view.activity.MainActivity;
import com.melsator.batterymanager2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    private final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
    private MainActivity main;

    private ControlFragment start() {
        // Level 50 of 100 is posted as a sticky broadcast, so a battery state exists before
        // MainActivity is built.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        return main.controlFragment;
    }

    private void writeAccess(boolean ok) {
        // Switches the WRITE_SETTINGS app-op, which decides whether the app may write system
        // settings.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), ok ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static String t(TextView v) {
        return v.getText().toString();
    }

    private String next() {
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    @Test
    public void tileStates() {
        wifi.setWifiEnabled(true);
        shadowOf(bt).setEnabled(false);
        ContentResolver.setMasterSyncAutomatically(true);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        lm.setLocationEnabled(true);
        for (String p : new String[]{"gps", "network", "passive"}) lm.setProviderEnabled(p, true);
        // one provider off leaves location on, so the tile stays lit
        lm.setProviderEnabled("network", false);
        ControlFragment f = start();
        assertEquals(1f, f.wifiToggle.getAlpha(), 0);
        // Mobile data is never set in this test and reads as off.
        assertEquals(0.5f, f.mobileDataToggle.getAlpha(), 0);
        assertEquals(0.5f, f.bluetoothToggle.getAlpha(), 0);
        assertEquals(1f, f.syncToggle.getAlpha(), 0);
        assertEquals(1f, f.gpsToggle.getAlpha(), 0);
        shadowOf(bt).setEnabled(true);
        ContentResolver.setMasterSyncAutomatically(false);
        main.viewPager.setCurrentItem(0);
        // Tiles re-read system state when page 1 is selected again, which is how the Bluetooth and
        // sync changes reach their alpha.
        main.viewPager.setCurrentItem(1);
        assertEquals(1f, f.bluetoothToggle.getAlpha(), 0);
        assertEquals(0.5f, f.syncToggle.getAlpha(), 0);
    }

    @Test
    public void tilesSwitch() {
        wifi.setWifiEnabled(false);
        shadowOf(bt).setEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        ControlFragment f = start();
        f.wifiToggle.performClick();
        f.bluetoothToggle.performClick();
        f.syncToggle.performClick();
        assertTrue(wifi.isWifiEnabled());
        assertFalse(bt.isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // The sync tile's alpha updates right after its own tap, with no page change.
        assertEquals(0.5f, f.syncToggle.getAlpha(), 0);
    }

    @Test
    public void tilesOpenSettings() {
        ControlFragment f = start();
        f.mobileDataToggle.performClick();
        // Mobile data is not toggled; its tile opens the data-roaming settings.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, next());
        f.gpsToggle.performClick();
        // Without location permission the gps tile opens this app's details page; once permission
        // is granted, it opens the location source settings.
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        f.gpsToggle.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next());
    }

    @Test
    public void brightness() {
        writeAccess(false);
        ControlFragment f = start();
        f.lightToggle.performClick();
        // Without write access a dialog appears, and its tv_turn_mission button leads to the
        // write-settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_mission).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next());
        writeAccess(true);
        putInt(cr, SCREEN_BRIGHTNESS, 128);
        f.lightToggle.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tv = d.findViewById(R.id.tv_bright);
        // The label is value × 100 / 255 in integer steps, so 128 gives 50 and 51 gives 20; the
        // seek bar writes its raw progress as the brightness.
        assertEquals("Brightness: 50%", t(tv));
        ((SeekBar) d.findViewById(R.id.sb_bright)).setProgress(51);
        assertEquals(51, getInt(cr, SCREEN_BRIGHTNESS, 0));
        assertEquals("Brightness: 20%", t(tv));
    }

    @Test
    public void timeoutWraps() {
        writeAccess(true);
        putInt(cr, SCREEN_OFF_TIMEOUT, 30 * 60 * 1000);
        ControlFragment f = start();
        // 30 minutes is the last timeout step, so one tap wraps to 30 seconds and writes 30000 ms
        // back to settings.
        assertEquals("30m", t(f.timeText));
        f.displayTimeToggle.performClick();
        assertEquals("30s", t(f.timeText));
        assertEquals(30 * 1000, getInt(cr, SCREEN_OFF_TIMEOUT, 0));
    }

    // the display-time tile steps on from the current timeout, not from the first entry
    @Test
    public void timeoutStepsFromCurrent() {
        writeAccess(true);
        putInt(cr, SCREEN_OFF_TIMEOUT, 60 * 1000);
        ControlFragment f = start();
        // From 60000 ms one tap lands on the next entry, 2 minutes, both in the label and in
        // settings.
        f.displayTimeToggle.performClick();
        assertEquals("2m", t(f.timeText));
        assertEquals(2 * 60 * 1000, getInt(cr, SCREEN_OFF_TIMEOUT, 0));
    }

    @Test
    public void soundAndVideo() {
        AudioManager am = app.getSystemService(AudioManager.class);
        ControlFragment f = start();
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        f.soundToggle.performClick();
        // Tapping the sound tile leaves the music stream volume unchanged.
        assertEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        f.watchVideoToggle.performClick();
        // One watch-video tap raises the gem count from the default 0 to 1.
        assertEquals(1, AppPrefs.getGemCount(app));
    }
}
