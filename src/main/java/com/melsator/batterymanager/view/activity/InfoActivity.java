/*
 * Shows a device information screen with OS release, SDK level, model, root state, IMEI, memory
 * and storage use, and live Wi-Fi, mobile-data and Bluetooth state. onCreate binds every view and
 * fills the fixed rows once. It then registers a signal-strength listener and three broadcast
 * receivers, which later call updateWifiInfo, updateMobileInfo and setBluetoothState to refresh
 * the network rows; onDestroy removes them again. updateMobileInfo reads the Wi-Fi section's
 * visibility, so its result depends on updateWifiInfo having run before it. Leaving by back or by
 * the back icon goes through exitWithAd, which finishes the screen and then tries to show an
 * interstitial.
 */
package com.melsator.batterymanager.view.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import b.x.StorageInfo;

import app.nativeads.NativeAdLoader;
import com.melsator.batterymanager.utils.AnalyticsLogger;

import com.melsator.batterymanager2.R;
import com.unity3d.ads.UnityAds;

public class InfoActivity extends AppCompatActivity {

    public TextView osText;
    public TextView modelText;
    public TextView imeiText;
    public TextView rootText;
    public TextView sdkText;
    public TextView memAvailText;
    public TextView memUsageText;
    public TextView storageAvailText;
    public TextView storageUsageText;
    public TextView wifiStateText;
    public ProgressBar memoryProgress;
    public ProgressBar storageProgress;
    public LinearLayout wifiDetailLayout;
    public LinearLayout mobileDetailLayout;
    public LinearLayout mobileMacLayout;
    public LinearLayout mobileIpLayout;
    public TextView ssidText;
    public TextView wifiStrengthText;
    public TextView wifiIpText;
    public TextView macText;
    public TextView mobileNameText;
    public TextView mobileStrengthText;
    public TextView mobileIpText;
    public TextView mobileMacText;
    public TextView mobileStateText;
    public TextView bluetoothStateText;
    /**
     * Created in onCreate and passed to the telephony service there; onDestroy passes the same
     * instance with LISTEN_NONE, so this field must still hold it at that point.
     */
    public SignalStrengthListener signalListener;

    /**
     * Refreshes Wi-Fi first and mobile data second on each connectivity broadcast. The order
     * matters because updateMobileInfo decides whether to show its IP and MAC rows from the Wi-Fi
     * section's current visibility.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            InfoActivity.this.updateWifiInfo(AnalyticsLogger.isWifiEnabled(context));
            InfoActivity.this.updateMobileInfo(AnalyticsLogger.isMobileDataOn(context));
        }
    };
    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction() != null) {
                    // Only the settled STATE_OFF and STATE_ON values change the text. Transitional
                    // states such as STATE_TURNING_ON, and the ERROR default used when the extra
                    // is missing, fall through and leave the last shown state.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        case BluetoothAdapter.STATE_OFF:
                            InfoActivity.this.setBluetoothState(false);
                            return;
                        case BluetoothAdapter.STATE_ON:
                            InfoActivity.this.setBluetoothState(true);
                            return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles the app's own action_update_mobile_data broadcast; it refreshes only the mobile
     * section, using whatever Wi-Fi visibility is current.
     */
    public BroadcastReceiver mobileDataReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            InfoActivity.this.updateMobileInfo(AnalyticsLogger.isMobileDataOn(context));
        }
    };

    /**
     * Finishes first and then tries ads in turn: an interstitial already loaded by MainActivity,
     * and only if that reports nothing shown, the Unity placement named by INTER_UNI, provided the
     * SDK is initialized and that placement is ready. If neither is available the screen simply
     * closes.
     */
    public final void exitWithAd() {
        this.finish();
        if (!MainActivity.showLoadedInterstitial()) {
            if (UnityAds.isInitialized()) {
                if (UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(InfoActivity.this, getString(R.string.INTER_UNI));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitWithAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        LinearLayout nativeLayout = findViewById(R.id.ln_native);
        NativeAdLoader.loadNativeAdRandom(nativeLayout, this, false, false);
        ImageView iv = findViewById(R.id.iv_back);
        iv.setOnClickListener(view -> exitWithAd());
        osText = findViewById(R.id.tv_os);
        sdkText = findViewById(R.id.tv_sdk);
        modelText = findViewById(R.id.tv_model);
        imeiText = findViewById(R.id.tv_imei);
        rootText = findViewById(R.id.tv_root);
        memAvailText = findViewById(R.id.tv_mem_avail);
        memUsageText = findViewById(R.id.tv_mem_usage);
        memoryProgress = findViewById(R.id.pb_memory);
        storageProgress = findViewById(R.id.pb_storage);
        storageAvailText = findViewById(R.id.tv_storage_avail);
        storageUsageText = findViewById(R.id.tv_storage_usage);
        //netinfo
        wifiDetailLayout = findViewById(R.id.ln_wifi_detail);
        mobileDetailLayout = findViewById(R.id.ln_mobile_detail);
        mobileMacLayout = findViewById(R.id.ln_m_mac);
        mobileIpLayout = findViewById(R.id.ln_m_ip);
        ssidText = findViewById(R.id.tv_ssid);
        wifiStrengthText = findViewById(R.id.tv_wifi_strength);
        wifiIpText = findViewById(R.id.tv_wifi_ip);
        macText = findViewById(R.id.tv_mac);
        wifiStateText = findViewById(R.id.tv_wifi_stat);
        mobileNameText = findViewById(R.id.tv_mobile_name);
        mobileStrengthText = findViewById(R.id.tv_mobile_strength);
        mobileIpText = findViewById(R.id.tv_mobile_ip);
        mobileMacText = findViewById(R.id.tv_mobile_mac);
        mobileStateText = findViewById(R.id.tv_mobile_stat);
        bluetoothStateText = findViewById(R.id.tv_blue_state);
        // Only the Wi-Fi section is filled here; the mobile section is filled later by the
        // receivers registered at the end of onCreate.
        boolean wifiState = AnalyticsLogger.isWifiEnabled(this);
        updateWifiInfo(wifiState);
        boolean isrooted = false;
        // A throw anywhere in this block only prints a stack trace, so the later rows of this
        // block are skipped while the memory and storage sections below still run.
        try {
            osText.setText(Build.VERSION.RELEASE);
            sdkText.setText(String.valueOf(Build.VERSION.SDK_INT));
            modelText.setText(Build.MODEL);
            isrooted = AnalyticsLogger.isDeviceRooted();
            if (isrooted) {
                rootText.setText(getString(R.string.on));
            } else {
                rootText.setText(getString(R.string.off));
            }
            // The IMEI row is filled only with phone-state access. Otherwise it keeps its layout
            // text.
            if (ContextCompat.checkSelfPermission(InfoActivity.this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // Any exception from the telephony lookup or getDeviceId is caught just below,
                    // so the IMEI row keeps its layout text and the rest of this block continues.
                    TelephonyManager telephonyManager = (TelephonyManager) InfoActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        @SuppressLint("MissingPermission") String imei = telephonyManager.getDeviceId();
                        imeiText.setText(imei);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) InfoActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                activityManager.getMemoryInfo(outInfo);
                long availMemory = outInfo.availMem;
                long totalMemory = outInfo.totalMem;
                // Computed in double: with totalMem 4,000,000,000 and availMem 1,000,000,000
                // bytes, 3,000,000,000 × 100 / 4,000,000,000 = 75.0, which is cast to 75 for the
                // progress bar.
                double usedPercent = (double) (totalMemory - availMemory) * 100 / totalMemory;
                try {
                    memoryProgress.setProgress((int) usedPercent);
                    memUsageText.setText(StorageInfo.formatSize(totalMemory - availMemory));
                    memAvailText.setText(StorageInfo.formatSize(availMemory));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long rem = StorageInfo.availableBytes();
        long total = StorageInfo.totalBytes();
        // This is long integer arithmetic outside any try. With 64 units in total and 30
        // remaining, 34 × 100 / 64 = 53 after truncation; a total of 0 throws ArithmeticException
        // out of onCreate.
        storageProgress.setProgress((int) ((total - rem) * 100 / total));
        storageAvailText.setText(StorageInfo.formatSize(rem));
        storageUsageText.setText(StorageInfo.formatSize(total - rem));
        boolean bluetoothconnected = AnalyticsLogger.isBluetoothEnabled();
        setBluetoothState(bluetoothconnected);
        signalListener = new SignalStrengthListener();
        TelephonyManager manager = (TelephonyManager) InfoActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // Strength updates then arrive through SignalStrengthListener, which writes the mobile
            // strength row.
            manager.listen(signalListener, SignalStrengthListener.LISTEN_SIGNAL_STRENGTHS);
        }
        // All three receivers are registered only after every view is bound, because their
        // callbacks write straight into those views.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(mobileDataReceiver, new IntentFilter("action_update_mobile_data"));

    }

    /**
     * Stops the signal listener and unregisters the three receivers registered in onCreate.
     * Unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    public void onDestroy() {
        super.onDestroy();
        // The listener is detached before the receivers are removed; LISTEN_NONE stops every event
        // for that listener.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            manager.listen(signalListener, SignalStrengthListener.LISTEN_NONE);
        }
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
        }
        if (mobileDataReceiver != null) {
            unregisterReceiver(mobileDataReceiver);
        }
        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
    }

    /**
     * Called once from onCreate with the adapter's current state and afterwards by
     * bluetoothReceiver.
     */
    public void setBluetoothState(boolean connected) {
        if (connected)
            bluetoothStateText.setText(getString(R.string.on));
        else
            bluetoothStateText.setText(getString(R.string.off));
    }

    /**
     * For true, shows the Wi-Fi section and fills strength, state, IP, MAC and SSID; an exception
     * stops the filling at that row and leaves the later rows as they were. For false, only hides
     * the section and marks Wi-Fi off, so the hidden rows keep their old values.
     */
    public void updateWifiInfo(boolean wifiState) {
        if (wifiState) {
            try {
                wifiDetailLayout.setVisibility(View.VISIBLE);
                int signalStrength = AnalyticsLogger.getWifiSignalLevel(this);
                // Maps level 0 to very weak, 1 to weak, 2 to normal, 3 to average, and any other
                // value to good. The checks run out of numeric order, but each value matches
                // exactly one branch.
                wifiStrengthText.setText(signalStrength == 0 ? getString(R.string.very_weak) :
                        signalStrength == 3 ? getString(R.string.average) :
                                signalStrength == 2 ? getString(R.string.normal) :
                                        signalStrength == 1 ? getString(R.string.weak) :
                                                getString(R.string.good));
                wifiStateText.setText(getString(R.string.on));
                final String wifiIp = AnalyticsLogger.getIpAddress(true);
                // The row is updated only for a non-empty address, so an empty result keeps the
                // previous text; the shown value comes from a second getIpAddress call.
                if (!wifiIp.equals(""))
                    wifiIpText.setText(AnalyticsLogger.getIpAddress(true));
                macText.setText(AnalyticsLogger.getWifiInfo(this).getMacAddress());
                String wifiName = AnalyticsLogger.getWifiInfo(this).getSSID().trim();
                // strip the surrounding quotes from the SSID
                int st = 0;
                int end = wifiName.length();
                // Both loops drop any character at or below '"' in code order, which covers the
                // quote, space, '!' and control characters. For example, "\"Home\"" gives st 1 and
                // end 5, so substring(1, 5) is Home. A name made only of quotes ends with st equal
                // to end and becomes empty.
                while (st < end && wifiName.charAt(st) <= '"') {
                    st++;
                }
                while (st < end && wifiName.charAt(end - 1) <= '"') {
                    end--;
                }
                wifiName = (st > 0 || end < wifiName.length()) ? wifiName.substring(st, end) : wifiName;

                ssidText.setText(wifiName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            wifiDetailLayout.setVisibility(View.GONE);
            wifiStateText.setText(getString(R.string.off));
        }
    }

    /**
     * Shows or hides the mobile section. The IP and MAC rows appear only when the Wi-Fi section is
     * hidden.
     */
    public void updateMobileInfo(boolean mobileDataState) {
        // The whole method sits in one try, so a failure in any row leaves the later rows as they
        // were.
        try {
            if (mobileDataState) {
                mobileDetailLayout.setVisibility(View.VISIBLE);
                mobileStateText.setText(getString(R.string.on));
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Without a telephony service the operator name row is skipped and keeps its
                // previous text.
                if (telephonyManager != null)
                    mobileNameText.setText(telephonyManager.getNetworkOperatorName());
                if (wifiDetailLayout.getVisibility() != View.VISIBLE) {
                    mobileIpLayout.setVisibility(View.VISIBLE);
                    // Uses the same getIpAddress(true) call as the Wi-Fi IP row.
                    mobileIpText.setText(AnalyticsLogger.getIpAddress(true));
                } else
                    mobileIpLayout.setVisibility(View.GONE);
                if (wifiDetailLayout.getVisibility() != View.VISIBLE) {
                    mobileMacLayout.setVisibility(View.VISIBLE);
                    // The MAC shown in the mobile section is read from the Wi-Fi info.
                    mobileMacText.setText(AnalyticsLogger.getWifiInfo(this).getMacAddress());
                } else
                    mobileMacLayout.setVisibility(View.GONE);
            } else {
                // Hiding the whole section also hides the IP and MAC rows, whatever their own
                // visibility.
                mobileDetailLayout.setVisibility(View.GONE);
                mobileStateText.setText(getString(R.string.off));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it can reach the activity's strings and views; the one instance in use is
     * kept in signalListener.
     */
    public class SignalStrengthListener extends PhoneStateListener {
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            String strength;
            // Bands: above 40 good, 31 to 40 average, 21 to 30 normal, 6 to 20 weak, and 5 or less
            // very weak. For example, 25 falls in normal and 10 in weak.
            int gsmStrength = signalStrength.getGsmSignalStrength();

            // 99, the GSM "unknown" value, is above 40 and reads as good.
            if (gsmStrength > 40)
                strength = InfoActivity.this.getString(R.string.good);
            else if (gsmStrength > 30)
                strength = InfoActivity.this.getString(R.string.average);
            else if (gsmStrength > 20)
                strength = InfoActivity.this.getString(R.string.normal);
            else if (gsmStrength > 5)
                strength = InfoActivity.this.getString(R.string.weak);
            else
                strength = InfoActivity.this.getString(R.string.very_weak);
            // The check guards a missing view. The listener is registered only after this field is
            // set in onCreate.
            if (mobileStrengthText != null) {
                mobileStrengthText.setText(strength);
            }
        }
    }

}
