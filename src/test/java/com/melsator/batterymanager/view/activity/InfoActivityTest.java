/*
 * Fills InfoActivity's device, memory, storage, network and signal rows from Robolectric shadows
 * and checks their texts and visibility. The storage figures are registered before each test.
 * Other inputs are set on the shadows before start, or sent as broadcasts, which the send helper
 * runs through the main looper. Signal tests feed stub SignalStrength objects straight to the
 * listener, or through the telephony shadow, to check the label bands and that the listener stops
 * with the screen. The last test hands the screen an interstitial through MainActivity's static
 * field and expects back to use it and finish.
 */
package com.melsator.batterymanager.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.*;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melsator.batterymanager.utils.AnalyticsLogger;
import com.melsator.batterymanager2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    /**
     * The shadowed system services belong to this application, so settings made on them reach
     * every activity started here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);

    @Before
    public void setUp() {
        // 64 GB, 16 GB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16777216, 4194304, 4194304);
    }

    private InfoActivity start() {
        return Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    private static String text(InfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receivers, so the screen has handled the broadcast before the assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deviceRows() {
        // A device id is set, but without READ_PHONE_STATE the row still reads Unknown.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("4711");
        InfoActivity a = start();
        assertEquals(Build.VERSION.RELEASE, text(a, R.id.tv_os));
        assertEquals("35", text(a, R.id.tv_sdk));
        assertEquals(Build.MODEL, text(a, R.id.tv_model));
        assertEquals("Off", text(a, R.id.tv_root));
        assertEquals("Unknown", text(a, R.id.tv_imei));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Only a screen started after the grant reads the id.
        assertEquals("4711", text(start(), R.id.tv_imei));
    }

    @Test
    public void memoryAndStorage() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB free give 3.0 GB used, which is 75 % on the bar.
        info.totalMem = 4L << 30;
        info.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        InfoActivity a = start();
        assertEquals(75, ((ProgressBar) a.findViewById(R.id.pb_memory)).getProgress());
        assertEquals("3.0 GB", text(a, R.id.tv_mem_usage));
        assertEquals("1.0 GB", text(a, R.id.tv_mem_avail));
        assertEquals(75, ((ProgressBar) a.findViewById(R.id.pb_storage)).getProgress());
        // 64 GB total and 16 GB free give 48.0 GB used, again 75 %.
        assertEquals("48.0 GB", text(a, R.id.tv_storage_usage));
        assertEquals("16.0 GB", text(a, R.id.tv_storage_avail));
    }

    @Test
    public void wifiOnAndOff() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setMacAddress("02:00:00:aa:bb:cc");
        // An RSSI of -40 must read as Good.
        shadowOf(info).setRssi(-40);
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        InfoActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ln_wifi_detail).getVisibility());
        assertEquals("Home", text(a, R.id.tv_ssid));
        assertEquals("Good", text(a, R.id.tv_wifi_strength));
        // The expected IP comes from the same helper the screen calls, so the check does not
        // depend on the host's address.
        assertEquals(AnalyticsLogger.getIpAddress(true), text(a, R.id.tv_wifi_ip));
        assertEquals("02:00:00:aa:bb:cc", text(a, R.id.tv_mac));
        wifi.setWifiEnabled(false);
        // The screen re-reads the Wi-Fi state only when this broadcast arrives.
        send(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals(View.GONE, a.findViewById(R.id.ln_wifi_detail).getVisibility());
        assertEquals("Off", text(a, R.id.tv_wifi_stat));
    }

    @Test
    public void bluetoothBroadcast() {
        InfoActivity a = start();
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        send(on.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals("On", text(a, R.id.tv_blue_state));
        // The same intent is reused; putExtra replaces the earlier state value.
        send(on.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals("Off", text(a, R.id.tv_blue_state));
    }

    @Test
    public void mobileRowsWhenWifiHidden() {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(tm).setDataEnabled(true);
        // Maps the default data subscription to this manager, so per-subscription lookups land on
        // the configured shadow.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        wifi.setWifiEnabled(false);
        InfoActivity a = start();
        // This action makes the screen refresh its mobile-data rows.
        send(new Intent("action_update_mobile_data"));
        assertEquals("On", text(a, R.id.tv_mobile_stat));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ln_mobile_detail).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ln_m_ip).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ln_m_mac).getVisibility());
        wifi.setWifiEnabled(true);
        // With Wi-Fi on, the mobile IP and MAC rows are hidden while the mobile detail stays.
        send(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals(View.GONE, a.findViewById(R.id.ln_m_ip).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ln_m_mac).getVisibility());
    }

    /**
     * Overrides only the GSM value, which is all the label reads here.
     */
    private static SignalStrength gsm(int value) {
        return new SignalStrength() {
            @Override
            public int getGsmSignalStrength() {
                return value;
            }
        };
    }

    @Test
    public void gsmBoundsJoinBandBelow() {
        InfoActivity a = start();
        String[] labels = {"Average", "Normal", "Weak"};
        for (int i = 0; i < 3; i++) {
            // The values 40, 30 and 20 each sit on a band edge and take the lower band's label;
            // for example, 40 reads Average while 45 reads Good. The listener is an inner class,
            // so it is built from the activity instance.
            a.new SignalStrengthListener().onSignalStrengthsChanged(gsm(40 - 10 * i));
            assertEquals(labels[i], text(a, R.id.tv_mobile_strength));
        }
    }

    @Test
    public void signalListenerEndsWithTheScreen() {
        ActivityController<InfoActivity> c = Robolectric.buildActivity(InfoActivity.class).setup();
        InfoActivity a = c.get();
        ShadowTelephonyManager tm = shadowOf(a.getSystemService(TelephonyManager.class));
        // The shadow delivers the new strength to the listeners registered on the service.
        tm.setSignalStrength(gsm(45));
        assertEquals("Good", text(a, R.id.tv_mobile_strength));
        c.destroy();
        tm.setSignalStrength(gsm(10));
        // Still Good after destroy: the screen unregistered its listener, so the weaker signal
        // never reaches it.
        assertEquals("Good", text(a, R.id.tv_mobile_strength));
    }

    @Test
    public void backShowsAdAndCloses() {
        InterstitialAd ad = new InterstitialAd(app);
        ad.setAdListener(new AdListener() {
        });
        ad.loadAd(new AdRequest.Builder().build());
        // The static field is where InfoActivity picks up the interstitial on back.
        MainActivity.adMobInterstitial = ad;
        InfoActivity a = start();
        a.onBackPressed();
        // Cleared straight after use, so later tests in the same process do not see this ad.
        MainActivity.adMobInterstitial = null;
        assertTrue(a.isFinishing());
        // After back the ad no longer reports loaded, which is the sign taken here that it was
        // shown.
        assertFalse(ad.isLoaded());
    }
}
