/*
 * Lets the user pick one of ten display languages from a list and applies the choice on leaving
 * the screen. Taps reach onNationSelected, which only records the name; nothing is saved until
 * applyLanguage runs from the back arrow or the system back key. When the choice differs from the
 * stored one, applyLanguage saves it, switches the Resources locale, broadcasts
 * action_language_changed and moves on to VipActivity or PermissionRequireActivity. Otherwise it
 * may show an interstitial and simply closes.
 */
package com.melsator.batterymanager.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.nativeads.NativeAdLoader;
import app.batterymanager.core.model.NationItem;
import app.ui.adapter.NationAdapter;
import com.melsator.batterymanager.utils.AnalyticsLogger;
import com.melsator.batterymanager.utils.AppPrefs;

import com.melsator.batterymanager2.R;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectLanguage extends AppCompatActivity implements NationAdapter.OnNationSelectedListener {
    /**
     * Display name of the chosen language. It starts as the stored value, so leaving without a tap
     * counts as no change.
     */
    public String selectedNation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        selectedNation = AppPrefs.getLanguage(this);
        RecyclerView rycNation = findViewById(R.id.rvNation);
        ImageView ivBack = findViewById(R.id.iv_back);
        ImageView ivShare = findViewById(R.id.iv_share);
        List<NationItem> nations = new ArrayList<>();
        LinearLayout bannerLayout = findViewById(R.id.ln_banner);

        //native ad initialize
        NativeAdLoader.load(bannerLayout, this, true, false);

        // Entries use localized string resources, and applyLanguage matches the stored name
        // against these same strings to pick a locale code, so the two lists must stay in step.
        nations.add(new NationItem(R.drawable.flag_en, getString(R.string.en)));
        nations.add(new NationItem(R.drawable.flag_es, getString(R.string.es)));
        nations.add(new NationItem(R.drawable.flag_pt, getString(R.string.pt)));
        nations.add(new NationItem(R.drawable.flag_de, getString(R.string.de)));
        nations.add(new NationItem(R.drawable.flag_fr, getString(R.string.fr)));
        nations.add(new NationItem(R.drawable.flag_ru, getString(R.string.ru)));
        nations.add(new NationItem(R.drawable.flag_cn, getString(R.string.cn)));
        nations.add(new NationItem(R.drawable.flag_ja, getString(R.string.ja)));
        nations.add(new NationItem(R.drawable.flag_hi, getString(R.string.hi)));
        nations.add(new NationItem(R.drawable.flag_vi, getString(R.string.vi)));

        NationAdapter nationAdapter = new NationAdapter(this, nations, this);
        // A grid with one span behaves as a single vertical list.
        rycNation.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        rycNation.setAdapter(nationAdapter);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLanguage();
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.shareApp(SelectLanguage.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Routing back through applyLanguage means leaving by the back key saves the choice just
        // as the back arrow does.
        applyLanguage();
    }

    public final void applyLanguage() {
        if (!AppPrefs.getLanguage(SelectLanguage.this).equals(selectedNation)) {
            // Saved under "language" in "my_settings"; the locale code below is then chosen from
            // the value read back through AppPrefs.getLanguage.
            SharedPreferences.Editor editor = getSharedPreferences("my_settings", MODE_PRIVATE).edit();
            editor.putString("language", selectedNation);
            editor.apply();
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();

            String currentAppLanguage = AppPrefs.getLanguage(SelectLanguage.this);
            // Falls back to "en" when the name matches none of the ten strings. The cn entry maps
            // to "zh"; picking the name from R.string.ja gives "ja".
            String localeName = "en";
            if (currentAppLanguage.equals(getString(R.string.en))) {
                localeName = "en";
            } else if (currentAppLanguage.equals(getString(R.string.es))) {
                localeName = "es";
            } else if (currentAppLanguage.equals(getString(R.string.pt))) {
                localeName = "pt";
            } else if (currentAppLanguage.equals(getString(R.string.de))) {
                localeName = "de";
            } else if (currentAppLanguage.equals(getString(R.string.fr))) {
                localeName = "fr";
            } else if (currentAppLanguage.equals(getString(R.string.ru))) {
                localeName = "ru";
            } else if (currentAppLanguage.equals(getString(R.string.cn))) {
                localeName = "zh";
            } else if (currentAppLanguage.equals(getString(R.string.ja))) {
                localeName = "ja";
            } else if (currentAppLanguage.equals(getString(R.string.hi))) {
                localeName = "hi";
            } else if (currentAppLanguage.equals(getString(R.string.vi))) {
                localeName = "vi";
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // setLocale exists only from API 17, so older versions push the configuration with
                // the previous locale.
                configuration.setLocale(new Locale(localeName.toLowerCase()));
            }
            // This updates this process's resources; the broadcast below lets other registered
            // receivers react to the change.
            resources.updateConfiguration(configuration, displayMetrics);

            // If the VIP screen has not been shown yet, the flow goes there with the startup
            // extra; otherwise it goes to the permission screen with intent_set_locale.
            if (!AppPrefs.isVipShown(SelectLanguage.this)) {
                Intent intent = new Intent("action_language_changed");
                sendBroadcast(intent);
                startActivity(new Intent(SelectLanguage.this, VipActivity.class).putExtra("intent_vip_start_up", true));
                finish();
            } else {
                Intent intent = new Intent("action_language_changed");
                sendBroadcast(intent);

                startActivity(new Intent(SelectLanguage.this, PermissionRequireActivity.class).putExtra("intent_set_locale", true));
                finish();
            }
        } else {
            //show inter add
            if (!MainActivity.showLoadedInterstitial() && UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                UnityAds.show(SelectLanguage.this, getString(R.string.INTER_UNI));
            }
            finish();
        }
    }

    @Override
    public void onNationSelected(String nationName) {
        // Only records the tapped name; applyLanguage applies it on leaving.
        selectedNation = nationName;
    }
}
