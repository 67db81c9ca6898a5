/*
 * Static utilities shared by screens and the service. The two date formats produce the text the
 * database stores and matches on: dd/MM/yyyy for video days, and time plus date for charge
 * sessions. The other helpers are independent: decimal rounding, checks of Wi-Fi, mobile data,
 * Bluetooth and root, the device's IP address, and intents to share the app, open its store page
 * or start an e-mail. Each call returns a new formatter, so callers never share one
 * SimpleDateFormat.
 */
package com.melsator.batterymanager.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melsator.batterymanager2.R;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats, number formatting, device state checks and the share/rate/feedback intents.
 */
public class AnalyticsLogger {

    /**
     * Prefix of the store's web page; the package name is appended to it.
     */
    private static final String STORE_WEB = "https://play.google.com/store/apps/details?id=";

    /** Date and time, e.g. "00:00:00 25/02/2020". */
    public static SimpleDateFormat getDateTimeFormat() {
        // Locale.US keeps the digits ASCII whatever the device language, so stored dates compare
        // equal after a language change.
        return new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.US);
    }

    /** One day, e.g. "25/02/2020". */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    }

    public static String getTodayDate() {
        return getDateFormat().format(new Date());
    }

    /** The number in value rounded half up to the given digits, e.g. ("88.66", 1) gives "88.7". */
    public static String formatDecimal(String value, int digits) {
        // Throws NumberFormatException when value is not a decimal number. Half-up rounds ties
        // away from zero: ("2.5", 0) gives "3" and ("-2.5", 0) gives "-3".
        return new BigDecimal(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    public static boolean isWifiEnabled(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    /** The mobile-data switch, read through ConnectivityManager's hidden getter; false if it cannot be read. */
    public static boolean isMobileDataOn(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            // A null result would throw while being unboxed, and the catch turns that into false
            // as well.
            return (Boolean) method.invoke(cm);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, which is reported as off.
        return adapter != null && adapter.isEnabled();
    }

    public static int getMaxBrightness() {
        // A fixed number, the same on every device and not read from the system.
        return 255;
    }

    public static boolean isDeviceRooted() {
        // An su file at any of these paths counts as rooted. Only its existence is checked; the
        // file is never run.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** 0 (weakest) to 4. */
    public static int getWifiSignalLevel(Context context) {
        return WifiManager.calculateSignalLevel(getWifiInfo(context).getRssi(), 5);
    }

    public static WifiInfo getWifiInfo(Context context) {
        return getWifiManager(context).getConnectionInfo();
    }

    /** The first non-loopback address of the wanted family, or "" when there is none. */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String host = addr.getHostAddress();
                        // Only IPv6 text contains a colon, so a host without one is IPv4.
                        boolean isIPv4 = host.indexOf(':') < 0;
                        if (useIPv4 && isIPv4) {
                            return host;
                        }
                        if (!useIPv4 && !isIPv4) {
                            // Drops the zone suffix after '%', so "fe80::1%wlan0" becomes
                            // "FE80::1".
                            int zone = host.indexOf('%');
                            return (zone < 0 ? host : host.substring(0, zone)).toUpperCase(Locale.US);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors while listing interfaces are logged and fall through to the empty result.
            e.printStackTrace();
        }
        return "";
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_WEB + activity.getPackageName());
        // A null title gives the chooser its default title.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** The store app's page, or the store's web page when no store app is installed. */
    public static void rateOnStore(Activity activity, String packageName) {
        try {
            // Tried first; it throws ActivityNotFoundException when no app handles the market
            // scheme, which sends control to the web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB + packageName)));
        }
    }

    public static void sendFeedback(Activity activity) {
        // An empty mailto leaves the recipient to the user, and ACTION_SENDTO with mailto offers
        // only apps that handle e-mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    private static WifiManager getWifiManager(Context context) {
        // Goes through the application context, so the manager never holds the calling screen.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
