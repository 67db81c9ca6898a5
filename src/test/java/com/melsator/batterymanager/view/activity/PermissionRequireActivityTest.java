/*
 * Checks PermissionRequireActivity, the screen that asks for the phone-state and both location
 * permissions. Its badge counts the permissions still missing and is refreshed on resume. The set
 * button requests all three; a denial shows a toast or, when no rationale may be shown, a dialog
 * that leads to the app's settings page. The start button either names what is missing or waits
 * three seconds behind a progress dialog before opening MainActivity, and an app with everything
 * granted skips straight to VipActivity. Each test drives its own controller c through setup,
 * pause and resume.
 */
package com.melsator.batterymanager.view.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melsator.batterymanager2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequireActivityTest {
    /**
     * Order matters here: the requested array is compared to this one as is, and the grant results
     * match it by position.
     */
    private static final String[] PERMS = {READ_PHONE_STATE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityController<PermissionRequireActivity> c = Robolectric.buildActivity(PermissionRequireActivity.class);

    private String badge() {
        return ((TextView) c.get().findViewById(R.id.btNumberPermissionNormal)).getText().toString();
    }

    @Test
    public void countFollowsGrantsOnResume() {
        c.setup();
        // With nothing granted all three count. One grant followed by pause and resume drops the
        // count to 2, so it is read again on resume.
        assertEquals("3", badge());
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        c.pause().resume();
        assertEquals("2", badge());
    }

    @Test
    public void askThenToastOrSettingsDialog() {
        PermissionRequireActivity a = c.setup().get();
        a.findViewById(R.id.btSet1RequirePermission).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(127, req.requestCode);
        assertArrayEquals(PERMS, req.requestedPermissions);
        // Takes the recorded system prompt off the queue so the later call returns the settings
        // intent.
        shadowOf(a).getNextStartedActivityForResult(); // the system prompt
        // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED, so only READ_PHONE_STATE is
        // refused.
        int[] phoneDenied = {-1, 0, 0};
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        a.onRequestPermissionsResult(127, PERMS, phoneDenied);
        assertEquals(a.getString(R.string.permission), ShadowToast.getTextOfLatestToast());
        // Without a rationale the same result shows a dialog instead of a toast, and its positive
        // button opens the app details page for this package.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        a.onRequestPermissionsResult(127, PERMS, phoneDenied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
    }

    @Test
    public void startOpensMainOnlyWhenGranted() {
        PermissionRequireActivity a = c.setup().get();
        View start = a.findViewById(R.id.btStartRequirePermission);
        start.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.require_permission_9), message.getText().toString());
        shadowOf(app).grantPermissions(PERMS);
        c.pause().resume();
        start.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Nothing has started at 2900 ms and MainActivity has started by 3000 ms, so the wait ends
        // within that last 100 ms.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void startWaitEndsWithTheScreen() {
        PermissionRequireActivity a = c.setup().get();
        shadowOf(app).grantPermissions(PERMS);
        c.pause().resume();
        a.findViewById(R.id.btStartRequirePermission).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // Destroying the screen before the wait ends must cancel the launch and close the progress
        // dialog.
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(wait.isShowing());
    }

    @Test
    public void allGrantedPassesToVipOffer() {
        // The permissions are granted before setup, so the activity forwards on creation with
        // intent_vip_start_up set, and then finishes.
        shadowOf(app).grantPermissions(PERMS);
        PermissionRequireActivity a = c.setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("intent_vip_start_up", false));
        assertTrue(a.isFinishing());
    }
}
