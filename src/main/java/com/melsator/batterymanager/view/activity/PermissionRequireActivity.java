/*
 * Gates app startup on three runtime permissions (phone state, coarse and fine location) and on
 * two special flags, one for write-settings and one for overlay. onCreate counts the denied
 * permissions, sets the special flags, and goes straight to MainActivity or VipActivity when
 * everything passes. Otherwise it shows count badges on two number buttons. The first set button
 * requests the runtime permissions under code 127, and onRequestPermissionsResult then shows a
 * toast or offers the app's settings page for each denial before recounting. onResume and
 * onActivityResult refresh the shared flags, and the start button proceeds only after a 3-second
 * loading dialog, and only when allGranted and writeSettingGranted are both true.
 */
package com.melsator.batterymanager.view.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.nativeads.NativeAdLoader;
import com.melsator.batterymanager.utils.AppPrefs;

import com.melsator.batterymanager2.R;
import com.unity3d.ads.UnityAds;

/**
 * Acts as the click listener for its three action buttons, and keeps all state in public fields
 * that the lifecycle callbacks read and overwrite.
 */
public class PermissionRequireActivity extends AppCompatActivity implements View.OnClickListener {
    // required permissions
    public String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public Button set1Button;
    public Button set2Button;
    public Button startButton;
    /**
     * Badge showing how many entries of permissions are still denied, from 0 to 3.
     */
    public Button normalNumberButton;
    /**
     * Badge for the special flags, set to "1" when exactly one of writeSettingGranted and
     * overlayGranted is false and "2" when both are.
     */
    public Button swipeNumberButton;
    /**
     * Loaded once in onCreate and played on both badges when start is pressed before the gate is
     * met.
     */
    public Animation blinkAnimation;
    /**
     * The 3-second wait after start and its dialog, both ended in onDestroy.
     */
    public CountDownTimer countDownTimer;
    public ProgressDialog loadingDialog;
    /**
     * Rebuilt from zero on every updateDeniedCount call, so it never carries over a stale count.
     */
    public int deniedCount;
    /**
     * Becomes true when the count comes out zero, or when the recheck for result code 124 finds
     * all three permissions granted; together with writeSettingGranted it opens the start path.
     */
    public boolean allGranted = false;
    /**
     * Set true by setSpecialPermissionsGranted; result code 126 overwrites it with
     * Settings.System.canWrite on API 23 and above.
     */
    public boolean writeSettingGranted = false;
    /**
     * Set true by setSpecialPermissionsGranted; result code 128 overwrites it with
     * Settings.canDrawOverlays on API 23 and above.
     */
    public boolean overlayGranted = false;

    /**
     * With isRequest false it only recounts and redraws the badge. With true it asks the system
     * for all three permissions under code 127, but only if allGranted as last computed is false,
     * and the answer arrives in onRequestPermissionsResult.
     */
    public final void checkPermissions(boolean isRequest) {
        if (!isRequest) {
            updateDeniedCount();
        }

        if (!allGranted && isRequest) {
            ActivityCompat.requestPermissions(this, permissions, 127);
        }

        Log.d("xxxxx", "numberPermissionDenied: " + deniedCount);
    }

    /**
     * Sets both special flags without querying Settings, so after onCreate or the second set
     * button both read true until onActivityResult overwrites one of them.
     */
    public final void setSpecialPermissionsGranted() {
        writeSettingGranted = true;
        overlayGranted = true;
    }

    /**
     * Counts each permission whose check is not PERMISSION_GRANTED. Example: phone state granted
     * and both location permissions denied gives 2, badge "2", allGranted false. The badge is also
     * written inside the loop, so it shows the running count until the branch below sets the final
     * state.
     */
    public final void updateDeniedCount() {
        deniedCount = 0;

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedCount++;
                normalNumberButton.setText("" + deniedCount);
                normalNumberButton.setVisibility(View.VISIBLE);
            }
        }

        // Zero denials marks set1Button as done, with require_permission_10 text in white, and
        // hides the badge.
        if (deniedCount == 0) {
            allGranted = true;
            set1Button.setText(R.string.require_permission_10);
            set1Button.setTextColor(Color.WHITE);
            normalNumberButton.setVisibility(View.GONE);
        } else {
            allGranted = false;
            normalNumberButton.setText("" + deniedCount);
            normalNumberButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, which is why it comes
        // first after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activit_permission_require);

        //initialize necessary for native ad
        try {
            LinearLayout nativeLayout = this.findViewById(R.id.lnNative);
            NativeAdLoader.load(nativeLayout, this, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views must be bound before checkPermissions(false) runs, because updateDeniedCount
        // writes to normalNumberButton and set1Button.
        set1Button = (Button) this.findViewById(R.id.btSet1RequirePermission);
        set2Button = (Button) this.findViewById(R.id.btSet2RequirePermission);
        startButton = (Button) this.findViewById(R.id.btStartRequirePermission);
        swipeNumberButton = (Button) this.findViewById(R.id.btNumberPermissionSwipe);
        normalNumberButton = (Button) this.findViewById(R.id.btNumberPermissionNormal);
        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);

        set1Button.setOnClickListener(this);
        set2Button.setOnClickListener(this);
        startButton.setOnClickListener(this);

        // Counting comes before setting the special flags, and the shortcut below reads the
        // results of both.
        checkPermissions(false);
        setSpecialPermissionsGranted();

        // The special flags were just set true, so this test turns only on the runtime count.
        // finish() does not return from onCreate, so the badge code below still runs on the
        // closing activity.
        if (allGranted && writeSettingGranted) {
            //will check for user vip status is true or false and start activity based on that
            if (AppPrefs.isVip(this)) {
                startActivity(new Intent(PermissionRequireActivity.this, MainActivity.class));
            } else {
                startActivity(new Intent(PermissionRequireActivity.this, VipActivity.class).putExtra("intent_vip_start_up", true));
            }
            finish();
        }

        //set number of permission button state
        if (!allGranted) {
            normalNumberButton.setVisibility(View.VISIBLE);
        } else {
            normalNumberButton.setVisibility(View.GONE);
        }

        // After setSpecialPermissionsGranted both flags are true at this point, so this hides the
        // swipe badge; the else chain covers the general case.
        if (writeSettingGranted && overlayGranted) {
            swipeNumberButton.setVisibility(View.GONE);
        } else {
            swipeNumberButton.setVisibility(View.VISIBLE);

            if (!overlayGranted && writeSettingGranted) {
                swipeNumberButton.setText("1");
            } else if (overlayGranted && !writeSettingGranted) {
                swipeNumberButton.setText("1");
            } else if (!overlayGranted && !writeSettingGranted) {
                swipeNumberButton.setText("2");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recounts on every return to the screen, for example after the user changed permissions
        // in system settings, so the badge and allGranted match the system.
        updateDeniedCount();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 127) {
            for (int i = 0; i < permissions.length; i++) {
                if (i == 0) {
                    Log.d("xxxxx", permissions[0]);
                    // Check if this permission has been granted
                    boolean isGrantPhoneState = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    // Below API 23 permissions are granted at install, so the rationale check is
                    // skipped there.
                    if (!isGrantPhoneState && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // True means the system prompt can
                        // still appear, so only a toast is shown. False after a denial leads to
                        // the dialog that opens this app's settings page.
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        Log.d("xxxxx", "showRationale: " + showRationale);
                        if (showRationale) {
                            Toast.makeText(this, R.string.permission, Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.request_permission);
                            builder.setPositiveButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's details page in system settings under code
                                    // 125. The refresh after returning from it comes from onResume
                                    // recounting.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 125);
                                    dialog.dismiss();
                                }
                            });

                            DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };
                            builder.setNeutralButton("Close", closeListener);
                            builder.show();
                        }
                    }

                    Log.d("xxxx", "numberPermissionDenied :" + deniedCount);
                }

                // Coarse location, handled like index 0, except that its settings shortcut uses
                // code 124, which onActivityResult turns into a recheck of all three permissions.
                if (i == 1) {
                    Log.d("xxxxx", permissions[1]);
                    // Check if this permission has been granted
                    boolean isGrantLocation = grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (!isGrantLocation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[1]);
                        Log.d("xxxxx", "showRationale: " + showRationale);
                        if (showRationale) {
                            Toast.makeText(this, R.string.permission, Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.request_permission);
                            builder.setPositiveButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 124);
                                    dialog.dismiss();
                                }
                            });

                            DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };
                            builder.setNeutralButton("Close", closeListener);
                            builder.show();
                        }
                    }

                    Log.d("xxxx", "numberPermissionDenied :" + deniedCount);
                }

                // Fine location, identical to index 1, including code 124.
                if (i == 2) {
                    Log.d("xxxxx", permissions[2]);
                    // Check if this permission has been granted
                    boolean isGrantLocation = grantResults.length > 0 && grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (!isGrantLocation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[2]);
                        Log.d("xxxxx", "showRationale: " + showRationale);
                        if (showRationale) {
                            Toast.makeText(this, R.string.permission, Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.request_permission);
                            builder.setPositiveButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 124);
                                    dialog.dismiss();
                                }
                            });

                            DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };
                            builder.setNeutralButton("Close", closeListener);
                            builder.show();
                        }
                    }

                    Log.d("xxxx", "numberPermissionDenied :" + deniedCount);
                }

                // Runs once per result index, so three results mean three recounts; each starts
                // from zero, so the last one decides the badge.
                updateDeniedCount();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three buttons registered in onCreate reach this switch.
        switch (v.getId()) {
            case R.id.btSet1RequirePermission:
                checkPermissions(true);
                break;
            case R.id.btSet2RequirePermission:
                // Changes only the flags; no badge or button text is redrawn here.
                setSpecialPermissionsGranted();
                break;
            case R.id.btStartRequirePermission:
                // Same gate as the fast path in onCreate; when it is not met, the badges blink and
                // a reminder dialog appears instead.
                if (allGranted && writeSettingGranted) {
                    loadingDialog = ProgressDialog.show(PermissionRequireActivity.this, "Loading data", "Please wait");
                    // The interval equals the total of 3000 ms, so onTick does nothing and
                    // onFinish fires once after three seconds.
                    countDownTimer = new CountDownTimer(3000, 3000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            startActivity(new Intent(PermissionRequireActivity.this, MainActivity.class));
                            //show inter ad
                            if (!MainActivity.showLoadedInterstitial() && UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                                UnityAds.show(PermissionRequireActivity.this, getString(R.string.INTER_UNI));
                            }
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            finish();
                            // Here this refers to the timer, not the activity.
                            this.cancel();
                        }
                    };

                    countDownTimer.start();
                } else {
                    // Animation errors are caught so the reminder dialog still appears.
                    try {
                        normalNumberButton.startAnimation(blinkAnimation);
                        swipeNumberButton.startAnimation(blinkAnimation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Its single button only closes the dialog; the user must then use the set
                    // buttons.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PermissionRequireActivity.this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.require_permission_9);
                    builder.setPositiveButton(R.string.require_permission_10, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) countDownTimer.cancel();
        if (loadingDialog != null) loadingDialog.dismiss();
        try {
            swipeNumberButton.clearAnimation();
            normalNumberButton.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 124) {
            Log.d("xxxx", "result: PERMISSION_PHONE_STATE");

            // 124 comes back from the location branches, so all three are rechecked here.
            boolean havePermissions = ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, permissions[2]) == PackageManager.PERMISSION_GRANTED;

            // Only a full grant is applied here; a partial grant leaves allGranted and the badge
            // alone until onResume recounts.
            if (havePermissions) {
                allGranted = true;
                set1Button.setText(R.string.require_permission_10);
                set1Button.setTextColor(Color.WHITE);
                normalNumberButton.setVisibility(View.GONE);
            }
        }

        if (requestCode == 128) {
            Log.d("xxxx", "result: PERMISSION_DRAW_ON_APP");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only on API 23 and above; older versions keep the flag unchanged.
                overlayGranted = Settings.canDrawOverlays(getBaseContext());

                if (writeSettingGranted && overlayGranted) {
                    set2Button.setText(R.string.require_permission_10);
                    set2Button.setTextColor(Color.WHITE);
                    swipeNumberButton.setVisibility(View.GONE);
                } else {
                    swipeNumberButton.setVisibility(View.VISIBLE);

                    if (!overlayGranted && writeSettingGranted) {
                        swipeNumberButton.setText("1");
                    } else if (overlayGranted && !writeSettingGranted) {
                        swipeNumberButton.setText("1");
                    } else if (!overlayGranted && !writeSettingGranted) {
                        swipeNumberButton.setText("2");
                    }
                }
            }
        }

        if (requestCode == 126) {
            Log.d("xxxx", "result: PERMISSION_WRITE_SETTING");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only on API 23 and above, matching the overlay branch.
                writeSettingGranted = Settings.System.canWrite(PermissionRequireActivity.this);

                if (writeSettingGranted && overlayGranted) {
                    set2Button.setText(R.string.require_permission_10);
                    set2Button.setTextColor(Color.WHITE);
                    swipeNumberButton.setVisibility(View.GONE);
                } else {
                    swipeNumberButton.setVisibility(View.VISIBLE);

                    if (!overlayGranted && writeSettingGranted) {
                        swipeNumberButton.setText("1");
                    } else if (overlayGranted && !writeSettingGranted) {
                        swipeNumberButton.setText("1");
                    } else if (!overlayGranted && !writeSettingGranted) {
                        swipeNumberButton.setText("2");
                    }
                }
            }
        }
    }
}
