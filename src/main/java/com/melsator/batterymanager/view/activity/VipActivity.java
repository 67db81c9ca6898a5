/*
 * Presents the VIP offer and routes the result of PlayBilling.purchase either into "my_settings"
 * or into a toast. The close icon and the back button both go through close(), which reads the
 * launching intent's start-up flag.
 */
package com.melsator.batterymanager.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melsator.batterymanager2.R;

import billing.PlayBilling;

/**
 * The VIP offer. Opening it records that it was shown. Buying goes through the billing service and
 * stores "is_vip" only on a paid purchase. Closing goes on to MainActivity when the screen was
 * opened at start-up ("intent_vip_start_up"), else it just closes.
 */
public class VipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        // Written as soon as the screen is created, before any tap, so isVipShown reports true
        // even if the user leaves at once.
        SharedPreferences.Editor editor = getSharedPreferences("my_settings", MODE_PRIVATE).edit();
        editor.putBoolean("vip_shown", true);
        editor.apply();

        findViewById(R.id.iv_close).setOnClickListener(v -> close());
        findViewById(R.id.tv_buy).setOnClickListener(v -> {
            if (PlayBilling.purchase(VipActivity.this, "vip")) {
                getSharedPreferences("my_settings", MODE_PRIVATE).edit().putBoolean("is_vip", true).apply();
            } else {
                Toast.makeText(VipActivity.this, R.string.main_vip_unpaid, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Overridden so the back button follows the same start-up routing as the close icon instead of
     * only finishing.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    public final void close() {
        // A missing extra counts as false, so ordinary launches just finish.
        if (getIntent().getBooleanExtra("intent_vip_start_up", false)) {
            startActivity(new Intent(VipActivity.this, MainActivity.class));
        }
        finish();
    }
}
