/*
 * Exercises the gem-for-video rewards and the hiding of ad containers across the app's screens.
 * The first test caps videos at two per day through "video_limit". It watches one video from the
 * drawer row and one from the control page, then checks the gem count, the hint dots and the
 * toggle box after each, and that the limit dialog adds nothing. The second test starts every
 * screen that hosts a native or banner slot and expects each slot to be gone, because no ad fills.
 */
package app.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melsator.batterymanager.utils.AnalyticsLogger;
import com.melsator.batterymanager.view.activity.InfoActivity;
import com.melsator.batterymanager.view.activity.MainActivity;
import com.melsator.batterymanager.view.activity.OptimiseActivity;
import com.melsator.batterymanager.view.activity.SelectLanguage;
import com.melsator.batterymanager.view.activity.SettingActivity;
import com.melsator.batterymanager2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.battery.core.db.BatteryDatabase;
import app.ui.shimmer.ShimmerTextView;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the posted layout and startup work finish before the caller inspects views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Every click is followed by idling, so the handlers it posts have run when the caller checks
     * the result.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchVideoAddsGemUntilDailyLimit() {
        RuntimeEnvironment.getApplication().getSharedPreferences("my_settings", 0).edit()
                .putInt("video_limit", 2).commit();
        MainActivity main = startMain();
        // The drawer's second child holds the menu, and the row is looked up there rather than in
        // the control page's copy of the same id.
        View row = main.drawerLayout.getChildAt(1).findViewById(R.id.ln_watch_video);
        // the shimmer that waited for the first layout has swept the row's text
        ShimmerTextView video = main.findViewById(R.id.tv_video);
        // After the first layout the gradient has moved the full width of the text, so its
        // position equals the view width.
        assertTrue(video.getWidth() > 0 && video.getGradientX() == video.getWidth());
        click(row);
        // Confirming the reward dialog credits the video: the gem count goes from 0 to 1.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ln_ok));
        assertEquals("1", main.gemText.getText().toString());
        assertEquals(View.VISIBLE, main.menuDotView.getVisibility());
        assertEquals(View.VISIBLE, main.controlFragment.boxToggle.getVisibility());

        // The second watch comes from the control page's own row and reaches the daily cap of two.
        click(main.controlFragment.rootView.findViewById(R.id.ln_watch_video));
        assertEquals("2", main.gemText.getText().toString());
        BatteryDatabase db = BatteryDatabase.getInstance(main);
        db.open();
        // The database counts today's videos, so the cap is kept across screens and restarts, not
        // only in memory.
        assertEquals(2, db.countVideosToday(AnalyticsLogger.getTodayDate()));
        assertEquals(View.GONE, main.menuDotView.getVisibility());
        assertEquals(View.GONE, main.slideDotView.getVisibility());
        assertEquals(View.GONE, main.controlFragment.boxToggle.getVisibility());

        // At the cap, the row opens a limit dialog with its native ad slot hidden, and confirming
        // it leaves the count at 2.
        click(row);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, limit.findViewById(R.id.ln_native).getVisibility());
        click(limit.findViewById(R.id.ln_ok));
        assertEquals("2", main.gemText.getText().toString());
        // A freshly started main screen still hides the box, so the state is read back from
        // storage at startup.
        assertEquals(View.GONE, startMain().controlFragment.boxToggle.getVisibility());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings screen shows the same gem count as the main screen.
        assertEquals("2", ((TextView) settings.findViewById(R.id.tv_gem)).getText().toString());
    }

    @Test
    public void adBoxesHiddenWhenNoAdFills() {
        // Gives the data directory storage figures before the screens that read them start.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 50);
        MainActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.ln_native).getVisibility());
        assertEquals(View.GONE, main.homeFragment.getView().findViewById(R.id.ln_native).getVisibility());
        main.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.controlFragment.rootView.findViewById(R.id.ln_native).getVisibility());

        // Each pair holds a screen class and the id of its ad container; the settings screen has
        // two containers.
        Object[][] screens = {{SettingActivity.class, R.id.ln_native}, {SettingActivity.class, R.id.ln_native_2},
                {OptimiseActivity.class, R.id.ln_native}, {InfoActivity.class, R.id.ln_native},
                {SelectLanguage.class, R.id.ln_banner}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) s[0]).setup().get();
            // The class name is the assertion message, so a failure names the screen.
            assertEquals(s[0].toString(), View.GONE, screen.findViewById((Integer) s[1]).getVisibility());
        }
    }
}
