/*
 * Shows quick-setting tiles for Wi-Fi, mobile data, Bluetooth, location, sync, brightness, screen
 * timeout and sound, and uses each tile's alpha as its state: 1.0 for on, 0.5 for off.
 * onCreateView binds the tiles and attaches click handlers that either switch a setting directly
 * or open a system settings screen, then reads every state once. setMenuVisibility refreshes sync,
 * Bluetooth and location each time the fragment is shown, and loads a native ad the first time.
 * Both paths share one provider listener, which is replaced on each registration and removed in
 * onDestroy. Tiles that write system settings first pass through requestWriteSettingsPermission.
 */
package app.battery.fragment;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import app.nativeads.NativeAdLoader;

import com.melsator.batterymanager.utils.AnalyticsLogger;
import com.melsator.batterymanager.view.activity.MainActivity;

import com.melsator.batterymanager2.R;

import java.util.ArrayList;
import java.util.List;

public class ControlFragment extends Fragment {
    /**
     * Tiles are plain layouts whose alpha is their only on/off indicator; some handlers set it
     * before the system reports the new state.
     */
    public LinearLayout bluetoothToggle, gpsToggle, wifiToggle, mobileDataToggle, lightToggle, soundToggle,
            syncToggle, displayTimeToggle, boxToggle, watchVideoToggle;
    public TextView timeText;
    public LocationManager locationManager;
    /**
     * The provider listener last registered, removed before the next one and at destroy.
     */
    public LocationListener locationListener;
    /**
     * Set the first time the fragment is shown with a view, so the native ad loads at most once
     * per fragment instance.
     */
    public boolean nativeAdShow = false;
    /**
     * Assigned in onAttach and read by onCreateView, every click handler and the update methods,
     * so none of them may run before attach.
     */
    public Context context;
    public ImageView boxImage;
    /**
     * Screen-off timeouts in milliseconds that the timeout tile cycles through, filled in
     * onCreateView in ascending order.
     */
    public List<Integer> timeOuts = new ArrayList<>();
    /**
     * Current screen-off timeout in milliseconds; the 60000 default holds only until onCreateView
     * reads the system value.
     */
    public int typeSleep = 1 * 60 * 1000;
    /**
     * Index into timeOuts of the current timeout. When the system value matches no entry, the
     * search leaves it at timeOuts.size(), which is 6, and the first click then wraps it to 0,
     * which is 30 seconds.
     */
    public int step = 0;

    /**
     * Null until onCreateView runs; the update methods return early while it is null, because
     * setMenuVisibility can be called before the view exists.
     */
    public View rootView;

    public ControlFragment() {
        // Required empty public constructor
    }

    /**
     * Static so the anonymous listeners can pass ControlFragment.this; maps the state to full or
     * half alpha, as updateGpsState does.
     */
    public static void setGpsEnabledAlpha(ControlFragment fragment, boolean enabled) {
        if (enabled)
            fragment.gpsToggle.setAlpha(1.0f);
        else fragment.gpsToggle.setAlpha(0.5f);
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so the field is ready for onCreateView and every handler it
        // installs.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_control, null);

        // Each id must exist in fragment_control; a missing one leaves its field null, and the
        // later setOnClickListener call on it throws.
        wifiToggle = rootView.findViewById(R.id.ln_wifi);
        mobileDataToggle = rootView.findViewById(R.id.ln_mobile_data);
        bluetoothToggle = rootView.findViewById(R.id.ln_bluetooth);
        gpsToggle = rootView.findViewById(R.id.ln_gps);
        syncToggle = rootView.findViewById(R.id.ln_sync);
        lightToggle = rootView.findViewById(R.id.ln_light);
        displayTimeToggle = rootView.findViewById(R.id.ln_display_time);
        timeText = rootView.findViewById(R.id.tv_time);
        soundToggle = rootView.findViewById(R.id.ln_sound);

        boxImage = rootView.findViewById(R.id.iv_box);
        boxToggle = rootView.findViewById(R.id.ln_box);
        watchVideoToggle = rootView.findViewById(R.id.ln_watch_video);

        // Location is read only when checkSelfPermission returns PERMISSION_GRANTED for both fine and coarse
        // location. Otherwise locationManager stays unset and the GPS tile starts dimmed.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
            // Location fixes are ignored. Only provider enable and disable events are used, to
            // update the GPS tile. A disabled provider dims it only when no provider is left
            // enabled, as location counts as on while any provider is.
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {
                    setGpsEnabledAlpha(ControlFragment.this, true);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    setGpsEnabledAlpha(ControlFragment.this, !locationManager.getProviders(true).isEmpty());
                }
            };
            // Without this, a recreated view would leave the previous listener registered
            // alongside the new one.
            if (locationListener != null) locationManager.removeUpdates(locationListener);
            locationListener = listener;
            // Each provider gets its own try, so a provider that is absent or refused does not
            // stop the requests for the others. The null looper delivers callbacks on the calling
            // thread's looper.
            try {
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                locationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, listener, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Plays a rewarded video through NativeAdLoader, passing the R.string.VIDEO_G value; this
        // tile's alpha is never changed.
        watchVideoToggle.setOnClickListener(view -> {
            NativeAdLoader.showRewardedVideoAd(getActivity(), context.getString(R.string.VIDEO_G));
        });

        // Reads the current state and asks for the opposite. The tile's alpha is not touched here
        // and changes only on the next updateNetworkState.
        wifiToggle.setOnClickListener(view -> {
            boolean stateWifi = AnalyticsLogger.isWifiEnabled(context);
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    wifiManager.setWifiEnabled(!stateWifi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        // Mobile data is not switched by the app; the tile only opens the data roaming settings
        // screen.
        mobileDataToggle.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            startActivity(intent);

        });

        // With both location permissions, the system location settings open; without them, the
        // app's own details page opens so the user can grant them.
        gpsToggle.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                startActivity(intent);
            }
        });

        // The alpha shows the expected new state before the adapter call: if Bluetooth is on, the
        // tile drops to 0.5 at once.
        bluetoothToggle.setOnClickListener(v -> {
            boolean stateBluetooth = AnalyticsLogger.isBluetoothEnabled();
            if (stateBluetooth) {
                bluetoothToggle.setAlpha(0.5f);
            } else {

                bluetoothToggle.setAlpha(1.0f);
            }
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                // Android 12 and later refuse the switch with a SecurityException, as the app holds
                // no BLUETOOTH_CONNECT. The tile then shows the unchanged state again.
                try {
                    if (!stateBluetooth) {
                        bluetoothAdapter.enable();
                    } else {
                        bluetoothAdapter.disable();
                    }
                } catch (SecurityException e) {
                    updateBluetoothState();
                }
            }
        });

        // The alpha follows the value read before the flip: if auto-sync was on, it becomes off
        // and the tile drops to 0.5.
        syncToggle.setOnClickListener(v -> {
            boolean isAutoSync = ContentResolver.getMasterSyncAutomatically();
            ContentResolver.setMasterSyncAutomatically(!isAutoSync);

            if (isAutoSync) {
                syncToggle.setAlpha(0.5f);
            } else {

                syncToggle.setAlpha(1.0f);
            }
        });

        lightToggle.setOnClickListener(v -> {
            // Returns when the permission dialog was shown instead, so brightness is edited only
            // once writing system settings is allowed.
            if (requestWriteSettingsPermission())
                return;

            try {
                ContentResolver contentResolver = context.getContentResolver();


                Dialog dialog = new Dialog(context, R.style.BrightDialog);
                LayoutInflater dialogInflater = LayoutInflater.from(context);
                View dialogLayout = dialogInflater.inflate(R.layout.dialog_brightness, null);
                SeekBar brightness = dialogLayout.findViewById(R.id.sb_bright);
                TextView tvBright = dialogLayout.findViewById(R.id.tv_bright);
                // The seek bar spans 0 to the maximum from AnalyticsLogger and starts at the
                // current system brightness.
                brightness.setMax(AnalyticsLogger.getMaxBrightness());
                brightness.setProgress(Settings.System.getInt(contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS));

                // Integer percentage of the maximum: progress 128 with max 255 gives 12800 / 255 =
                // 50%. A max of 0 throws, and the catch below then skips the dialog.
                tvBright.setText(context.getString(R.string.brightness) + ": "
                        + ((brightness.getProgress() * 100) / brightness.getMax()) + "%");

                brightness.setOnSeekBarChangeListener(new BrightnessSeekBarListener(this, tvBright, contentResolver, dialog));

                dialog.setContentView(dialogLayout);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        // A missing setting throws before the list is filled, leaving typeSleep at its default and
        // timeOuts as it was.
        try {
            typeSleep = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);

            // Every value under one minute reads "30s". Whole minutes come from integer division,
            // so 120000 ms gives "2m" and 90000 ms gives "1m".
            String result = "30s";
            if (typeSleep >= 60 * 1000) {
                int outputSleep = typeSleep / (60 * 1000);
                result = outputSleep + "m";
            }

            timeText.setText(result);

            // A recreated view builds the list and finds the step afresh.
            timeOuts.clear();
            step = 0;
            timeOuts.add(30 * 1000);
            timeOuts.add(1 * 60 * 1000);
            timeOuts.add(2 * 60 * 1000);
            timeOuts.add(5 * 60 * 1000);
            timeOuts.add(10 * 60 * 1000);
            timeOuts.add(30 * 60 * 1000);

            // Linear search for the exact system value: 300000 ms stops at step 3, while 45000 ms
            // matches nothing and ends at 6.
            while (step < timeOuts.size()) {
                if (typeSleep == timeOuts.get(step)) {
                    break;
                } else step++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Moves to the next timeout, wrapping from 30 minutes back to 30 seconds, updates the
        // label and writes the value to the system setting. From step 2 (2m), a click moves to
        // step 3, which is 300000 ms, shown as "5m".
        displayTimeToggle.setOnClickListener(v -> {
            if (requestWriteSettingsPermission())
                return;

            if (step < timeOuts.size() - 1)
                ++step;
            else step = 0;
            typeSleep = timeOuts.get(step);
            String result = "30s";
            if (typeSleep >= 60 * 1000) {
                int outputSleep = typeSleep / (60 * 1000);
                result = outputSleep + "m";
            }
            timeText.setText(result);
            Settings.System.putInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    typeSleep
            );
        });

        // ADJUST_SAME leaves the volume unchanged; the call only brings up the system volume panel
        // for the music stream.
        soundToggle.setOnClickListener(v -> {
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        // Location counts as on when any of the three providers is enabled. Without permission,
        // locationManager is null and this is false.
        boolean gpsEnable = (locationManager != null) && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));

        updateGpsState(gpsEnable);
        updateSyncState();
        updateNetworkState();

        updateBluetoothState();

        // The box shows only below today's video limit, by MainActivity's own rule.
        ((MainActivity) getActivity()).refreshVideoAndGemViews();

        // Starts the vip_shake animation on the box icon; BoxShakeAnimationListener receives this
        // fragment for its callbacks.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.vip_shake);
        anim.setAnimationListener(new BoxShakeAnimationListener(this));

        boxImage.startAnimation(anim);

        return rootView;
    }

    /**
     * Unregistering stops provider callbacks from reaching this fragment's tiles after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null && locationListener != null)
            locationManager.removeUpdates(locationListener);
    }

    /**
     * Treats a menu-visibility change to true as the fragment being shown. Each time, it refreshes
     * sync and Bluetooth, replaces the location listener and loads the ad once; Wi-Fi, mobile data
     * and the GPS alpha are not re-read here. One try covers every step, so an exception from any
     * provider request skips the remaining requests and the ad load.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                updateSyncState();
                updateBluetoothState();

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
                    LocationListener listener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {

                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            setGpsEnabledAlpha(ControlFragment.this, true);
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            setGpsEnabledAlpha(ControlFragment.this, !locationManager.getProviders(true).isEmpty());
                        }
                    };
                    if (locationListener != null) locationManager.removeUpdates(locationListener);
                    locationListener = listener;
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, null);
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);
                    locationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, listener, null);
                }

                // rootView is checked because this can run before onCreateView. The flag is set
                // before the load, so a later show never loads the ad again.
                if (!nativeAdShow && rootView != null) {
                    nativeAdShow = true;


                    NativeAdLoader.loadNativeAdRandom((LinearLayout) rootView.findViewById(R.id.ln_native), getActivity(), false, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the tile to 1.0 when AnalyticsLogger reports Bluetooth on and 0.5 when off; it also
     * restores the tile after a refused switch.
     */
    public final void updateBluetoothState() {
        if (rootView == null)
            return;

        boolean stateBT = AnalyticsLogger.isBluetoothEnabled();
        if (stateBT)
            bluetoothToggle.setAlpha(1.0f);
        else bluetoothToggle.setAlpha(0.5f);

    }

    /**
     * Mirrors the master auto-sync flag on the sync tile, using the same alpha rule as the other
     * tiles.
     */
    public final void updateSyncState() {
        if (rootView == null)
            return;

        boolean isAutoSync = ContentResolver.getMasterSyncAutomatically();
        if (isAutoSync)
            syncToggle.setAlpha(1.0f);
        else syncToggle.setAlpha(0.5f);


    }

    /**
     * Sets the mobile data and Wi-Fi tiles from AnalyticsLogger's checks; it runs only from
     * onCreateView.
     */
    public void updateNetworkState() {
        if (rootView == null)
            return;


        boolean state = AnalyticsLogger.isMobileDataOn(context);
        if (!state)
            mobileDataToggle.setAlpha(0.5f);
        else mobileDataToggle.setAlpha(1.0f);


        state = AnalyticsLogger.isWifiEnabled(context);
        if (!state)
            wifiToggle.setAlpha(0.5f);
        else wifiToggle.setAlpha(1.0f);
    }

    /**
     * Has no rootView guard, so it must run only after onCreateView has bound gpsToggle.
     */
    public final void updateGpsState(boolean state) {
        if (state)
            gpsToggle.setAlpha(1.0f);
        else gpsToggle.setAlpha(0.5f);
    }

    /**
     * Returns true when it showed the permission dialog, telling the caller to stop. Returns false
     * below Android 6.0 or when writing system settings is already allowed. The dialog's button
     * opens this package's write-settings screen and closes the dialog; cancelling leaves the
     * permission unchanged.
     */
    public final boolean requestWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.System.canWrite(context)) {
            Dialog dialog = new Dialog(context, R.style.TransDialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogLayout = inflater.inflate(R.layout.dialog_check_write, null);
            TextView tvOk = dialogLayout.findViewById(R.id.tv_turn_mission);
            tvOk.setOnClickListener(view -> {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:"
                        + context.getPackageName()));
                startActivity(intent);
                dialog.dismiss();
            });

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(dialogLayout);
            dialog.show();
            return true;
        }
        return false;
    }
}
