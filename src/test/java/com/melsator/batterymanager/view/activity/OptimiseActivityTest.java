/*
 * Runs OptimiseActivity through a full scan under Robolectric and checks what it reports and
 * changes. run() installs three fake packages, one of them flagged as a system app, and builds the
 * activity. It records every text written to appText into seen, then advances the main looper
 * until issuesFixed turns true. Both tests call run(); clearsHomeProblems calls it while a
 * MainActivity is open.
 */
package com.melsator.batterymanager.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.melsator.batterymanager2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptimiseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> seen = new ArrayList<>();

    private OptimiseActivity run() throws InterruptedException {
        for (String p : new String[]{"a.one", "a.two", "a.sys"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            info.applicationInfo = new ApplicationInfo();
            // Only a name ending in "sys" gets FLAG_SYSTEM, so "a.sys" is the package the scan
            // must skip, as the test asserts.
            info.applicationInfo.flags = p.endsWith("sys") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // With the choreographer paused, frame callbacks run only when the test moves the main
        // looper's clock, so the idleFor steps below set the pace.
        ShadowChoreographer.setPaused(true);
        OptimiseActivity a = Robolectric.buildActivity(OptimiseActivity.class).setup().get();
        // The listener is attached after setup, so seen holds only texts set from here on, and
        // each change appends the whole text, e.g. "Scanning: a.one".
        a.appText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int i, int c, int n) {}
            public void onTextChanged(CharSequence s, int i, int b, int c) {}
            public void afterTextChanged(Editable s) { seen.add(s.toString()); }
        });
        // A back press while the scan runs must leave the activity open, while the one in optimise
        // after issuesFixed must finish it.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // Robolectric repeats a loop once only: small steps while the scan runs
        main.idleFor(Duration.ofSeconds(1));
        // The loop runs at most 400 rounds. Each round sleeps 20 ms of real time so work outside
        // the main looper can post its results, then moves the looper 10 ms while scanning and 100
        // ms after scanFinished.
        for (int i = 0; i < 400 && !a.issuesFixed; i++) {
            Thread.sleep(20);
            main.idleFor(Duration.ofMillis(a.scanFinished ? 100 : 10));
        }
        return a;
    }

    @Test
    public void optimise() throws Exception {
        // Both fields start at 0.65. The 0.031 tolerance below then accepts 0.649 to 0.711 for
        // charge and 0.589 to 0.651 for discharge.
        MainActivity.chargeEfficiency = 0.65;
        MainActivity.dischargeEfficiency = 0.65;
        OptimiseActivity a = run();
        assertEquals(View.VISIBLE, a.follow7DayText.getVisibility());
        assertTrue(seen.containsAll(List.of("Scanning: a.one", "Scanning: a.two")));
        assertFalse(seen.contains("Scanning: a.sys"));
        assertEquals("All issues fixed", a.appText.getText().toString());
        assertTrue(a.batteryAddText.getText().toString().matches("\\+ [0-9.]+%"));
        assertTrue(a.chargeAddText.getText().toString().matches("- [0-9.]+%"));
        assertEquals(0.68, MainActivity.chargeEfficiency, 0.031);
        assertEquals(0.62, MainActivity.dischargeEfficiency, 0.031);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "action_recalculate_time".equals(i.getAction())));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // A second run in the same test must hide follow7DayText.
        assertEquals(View.GONE, run().follow7DayText.getVisibility());
    }

    // MainActivity must parse "last_optimise"
    @Test
    public void clearsHomeProblems() throws Exception {
        // A sticky battery broadcast of level 50 over scale 100 gives MainActivity a reading when
        // it is set up.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View problem = home.get().findViewById(R.id.tv_problem);
        assertEquals(View.VISIBLE, problem.getVisibility());
        run();
        home.pause().resume();
        assertEquals(View.GONE, problem.getVisibility());
    }
}
