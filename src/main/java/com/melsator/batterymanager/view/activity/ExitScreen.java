/*
 * Shows the exit layout, then finishes itself 1.5 seconds later through a Handler on the main
 * thread's looper; it does nothing else.
 */
package com.melsator.batterymanager.view.activity;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.melsator.batterymanager2.R;

/**
 * A plain goodbye screen that closes itself after a moment.
 */
public class ExitScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        new Handler().postDelayed(this::finish, 1500);
    }
}
