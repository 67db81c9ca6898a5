/*
 * Walks the first launch end to end, building each next activity from the intent the previous one
 * started. The run goes from the permission gate through the VIP offer to the main screen. A
 * sticky battery broadcast is sent first, so every screen sees an 80 % discharging battery. The
 * print helper gathers the visible, non-empty texts of a screen depth-first and returns them, so
 * the final check can search the main screen's text.
 */
package com.melsator.batterymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsator.batterymanager.view.activity.MainActivity;
import com.melsator.batterymanager.view.activity.PermissionRequireActivity;
import com.melsator.batterymanager.view.activity.VipActivity;
import com.melsator.batterymanager2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as the README's start command runs it: a fresh install opens the permission
 * gate, the three permissions it asks for are granted, the next launch goes through the VIP offer,
 * and closing it leads to the main screen. Each screen's visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void startsThroughGateAndVipOfferToMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky, so a receiver that MainActivity registers later still gets this state; the check
        // for "80%" and "discharging" depends on it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));

        PermissionRequireActivity gate = Robolectric.buildActivity(PermissionRequireActivity.class).setup().get();
        print("Permission gate", gate);
        // The button issues the permission request, and the shadow records what was asked.
        gate.findViewById(R.id.btSet1RequirePermission).performClick();
        String[] asked = shadowOf(gate).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        // The grant is made in the shadow and the result callback is then called by hand, since
        // nothing delivers it here. A zero-filled array equals PERMISSION_GRANTED for every entry.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        gate.onRequestPermissionsResult(127, asked, granted);
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.READ_PHONE_STATE));

        // With the permissions held, a second launch forwards to the VIP offer instead of showing
        // the gate.
        PermissionRequireActivity again = Robolectric.buildActivity(PermissionRequireActivity.class).setup().get();
        Intent vipIntent = shadowOf(again).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vipIntent.getComponent().getClassName());
        // Passing the captured intent keeps whatever extras the gate put on it.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, vipIntent).setup().get();
        print("VIP offer", vip);
        vip.onBackPressed();
        Intent mainIntent = shadowOf(vip).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The returned text doubles as the assertion message, so a failure shows what the main
        // screen actually displayed.
        String texts = print("Main screen", main);
        assertTrue(texts, texts.contains("80%") && texts.contains(app.getString(R.string.home))
                && texts.contains(app.getString(R.string.discharging)));
    }

    private static String print(String title, Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        System.out.println("== " + title + out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false for a hidden view or any hidden ancestor, so a whole hidden subtree is
        // skipped at its root.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts are kept, so empty placeholders add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, depth-first, so the output follows the layout's
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
