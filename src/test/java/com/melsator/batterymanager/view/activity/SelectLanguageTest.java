/*
 * Tests SelectLanguage, a list of ten languages in which English is checked when nothing is saved.
 * Picking a row moves the check. Leaving by the back icon or a back press then saves the name
 * under "language" in my_settings, applies the locale, broadcasts action_language_changed and
 * opens VipActivity, or PermissionRequireActivity once vip_shown is set. Leaving without a new
 * pick saves and sends nothing and only closes the screen.
 */
package com.melsator.batterymanager.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsator.batterymanager2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("my_settings", Context.MODE_PRIVATE);
    private SelectLanguage a;

    private void start() {
        a = Robolectric.buildActivity(SelectLanguage.class).setup().get();
    }

    /**
     * Scrolls and then idles the main looper so the RecyclerView lays out and binds the row; an
     * unbound position would give a null view holder.
     */
    private View row(int pos) {
        RecyclerView rv = a.findViewById(R.id.rvNation);
        rv.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private boolean marked(int pos) {
        return ((RadioButton) row(pos).findViewById(R.id.rb_check)).isChecked();
    }

    private boolean sentLanguageChanged() {
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("action_language_changed".equals(i.getAction())) return true;
        return false;
    }

    private String locale() {
        // Returns the language code of the first locale in the activity's current configuration,
        // e.g. "zh" after picking Chinese.
        return a.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void choosingSavesSwitchesLocaleAndOpensVipOffer() {
        start();
        assertEquals(10, ((RecyclerView) a.findViewById(R.id.rvNation)).getAdapter().getItemCount());
        assertEquals("English", ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());
        assertTrue(marked(0));
        // Row 6 is Chinese, the name that is saved and the "zh" locale checked after leaving.
        row(6).performClick();
        assertTrue(marked(6));
        assertFalse(marked(0));
        a.findViewById(R.id.iv_back).performClick();
        assertEquals("Chinese", prefs.getString("language", null));
        assertEquals("zh", locale());
        assertTrue(sentLanguageChanged());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("intent_vip_start_up", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void vipAlreadyShownOpensPermissionGate() {
        // apply() updates the in-memory preferences at once, so the activity built next already
        // sees vip_shown.
        prefs.edit().putBoolean("vip_shown", true).apply();
        start();
        // Row 3 gives the "de" locale, and the permission gate is told of the change through
        // intent_set_locale.
        row(3).performClick();
        a.onBackPressed();
        assertEquals("de", locale());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PermissionRequireActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("intent_set_locale", false));
    }

    @Test
    public void backWithoutNewChoiceSavesNothingAndCloses() {
        start();
        a.findViewById(R.id.iv_back).performClick();
        assertFalse(prefs.contains("language"));
        assertFalse(sentLanguageChanged());
        // Null means no activity was started; the screen only finishes.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareIconSendsShareIntent() {
        start();
        // The share icon wraps an ACTION_SEND intent in a chooser, which the test reads back from
        // EXTRA_INTENT.
        a.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
