/*
 * Displays a static privacy layout; its only behaviour is the back icon, which finishes the
 * activity just as the system back button does.
 */
package com.melsator.batterymanager.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melsator.batterymanager2.R;

/**
 * Shows the privacy policy text; the back icon closes it.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
