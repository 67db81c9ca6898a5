/*
 * Runs a timed optimisation screen. A looping animation plays while a worker thread, started by a
 * one-second CountDownTimer, calls killBackgroundProcesses for other apps' packages or processes
 * and reports each name to a main-looper Handler. The worker's final message sets scanFinished,
 * and the animation's next repeat then swaps to a second animation that plays once. That
 * animation's end tries an interstitial and, 500 ms later, marks issuesFixed, shows the done
 * state, randomly adjusts MainActivity's charge and discharge efficiencies, broadcasts
 * action_recalculate_time and stores the finish time. Back navigation does nothing until
 * issuesFixed is set, and onDestroy stops both the timer and the worker.
 */
package com.melsator.batterymanager.view.activity;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.nativeads.NativeAdLoader;
import com.melsator.batterymanager.utils.AnalyticsLogger;

import com.airbnb.lottie.LottieAnimationView;
import com.melsator.batterymanager2.R;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

public class OptimiseActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this instance; within this class it is only ever cleared, in
     * onDestroy.
     */
    public static boolean optimiseRunning = false;
    public LottieAnimationView animationView;
    public LinearLayout addLayout;
    public ImageView doneIcon;
    public TextView appText, batteryAddText, chargeAddText, follow7DayText;
    /**
     * Written by the Handler when message 100 arrives and read by the animation repeat callback;
     * both run on the main thread.
     */
    public boolean scanFinished = false;
    /**
     * Set only inside the delayed completion step; both the back key and the back icon check it
     * before finishing.
     */
    public boolean issuesFixed = false;
    /**
     * The Bundle key is shared by the worker, which writes each name under it, and the Handler,
     * which reads the name back.
     */
    public String appNameKey = "key_app_name";
    /**
     * The scan's start timer and worker, both stopped in onDestroy.
     */
    public CountDownTimer scanTimer;
    public Thread scanThread;

    @Override
    public void onBackPressed() {
        // Back is ignored while the scan or its animations are still running.
        if (issuesFixed)
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        optimiseRunning = false;
        // The timer is cancelled first so it cannot start the worker after destroy if the first
        // second has not yet passed; interrupting a thread that was never started has no effect. A
        // running worker that is interrupted outside a sleep keeps the flag set, so its next sleep
        // throws at once and it returns.
        scanTimer.cancel();
        scanThread.interrupt();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimise);

        LinearLayout nativeLayout = findViewById(R.id.ln_native);
        NativeAdLoader.loadNativeAdRandom(nativeLayout, this, true, false);
        animationView = findViewById(R.id.lav_optimise);
        doneIcon = findViewById(R.id.iv_done);
        doneIcon.setVisibility(View.GONE);
        follow7DayText = findViewById(R.id.tvFollow7Day);
        SharedPreferences settings = getSharedPreferences("my_settings",
                Context.MODE_PRIVATE);
        // Defaults to true, so the 7-day hint appears on the first run only; false is written
        // right away with apply, which saves in the background.
        boolean firstTime = settings.getBoolean("first_optimize", true);
        if (firstTime) {
            follow7DayText.setVisibility(View.VISIBLE);
            SharedPreferences.Editor editor = getSharedPreferences("my_settings",
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("first_optimize", false);
            editor.apply();
        } else {
            follow7DayText.setVisibility(View.GONE);
        }

        ImageView iv = findViewById(R.id.iv_back);
        iv.setOnClickListener(view -> {
            if (issuesFixed)
                finish();
        });

        appText = findViewById(R.id.tv_app);
        addLayout = findViewById(R.id.ln_add);
        addLayout.setVisibility(View.GONE);
        batteryAddText = findViewById(R.id.tv_batt_add);
        chargeAddText = findViewById(R.id.tv_charge_add);
        // The first listener acts only on repeats. Each loop end checks scanFinished, so even
        // after the scan is done the swap waits for the current loop to finish.
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (scanFinished) {
                    // Removing all listeners first stops this repeat handler from firing again, so
                    // the swap to the second animation happens only once.
                    animationView.removeAllAnimatorListeners();
                    animationView.setImageAssetsFolder("lottie/optimise_2/images");
                    animationView.setAnimation("lottie/optimise_2/data.json");
                    // A repeat count of 0 plays the second animation once, so its onAnimationEnd
                    // fires once and the completion step is scheduled once.
                    animationView.setRepeatCount(0);
                    animationView.playAnimation();
                    animationView.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (animationView != null && doneIcon != null) {
                                // Tries MainActivity's loaded interstitial first, then the Unity
                                // placement only if the SDK is initialized and the placement is
                                // ready. The completion below runs whether or not an ad is shown.
                                if (!MainActivity.showLoadedInterstitial()) {
                                    if (UnityAds.isInitialized()) {
                                        if (UnityAds.isReady(getString(R.string.INTER_UNI))) {
                                            UnityAds.show(OptimiseActivity.this, getString(R.string.INTER_UNI));
                                        }
                                    }
                                }
                                // new Handler() binds to the looper of the current thread;
                                // animator callbacks run on the main thread, so the delayed block
                                // updates views there.
                                final Handler handler = new Handler();
                                handler.postDelayed(() -> {
                                    OptimiseActivity.this.issuesFixed = true;
                                    animationView.setVisibility(View.GONE);
                                    doneIcon.setVisibility(View.VISIBLE);
                                    appText.setText(getString(R.string.all_issues_fixed));
                                    appText.setTextColor(getResources().getColor(R.color.colorGreen));
                                    appText.setTextSize(18f);
                                    int raisePer = 0;
                                    int reducePer;
                                    double percent;
                                    // nextInt(10) gives 0 to 9, so either change can be 0. For
                                    // example, chargeEfficiency 0.5 with raisePer 4 becomes 0.5 + 0.02 =
                                    // 0.52. Only rates at or below 0.75 are raised.
                                    if (MainActivity.chargeEfficiency <= 0.75) {
                                        raisePer = new Random().nextInt(10);
                                        percent = MainActivity.chargeEfficiency * raisePer / 100;
                                        MainActivity.chargeEfficiency += percent;
                                    }
                                    // For example, dischargeEfficiency 0.1 with reducePer 5 becomes 0.1 -
                                    // 0.005 = 0.095. Below 0.055 nothing changes and 0 is shown.
                                    if (MainActivity.dischargeEfficiency >= 0.055) {
                                        reducePer = new Random().nextInt(10);
                                        percent = MainActivity.dischargeEfficiency * reducePer / 100;
                                        MainActivity.dischargeEfficiency -= percent;
                                    } else
                                        reducePer = 0;
                                    // The battery row shows the discharge reduction with a plus
                                    // sign and the charge row shows the charge raise with a minus
                                    // sign; each number is passed through formatDecimal with
                                    // argument 1.
                                    addLayout.setVisibility(View.VISIBLE);
                                    batteryAddText.setText("+ ".concat(AnalyticsLogger.formatDecimal(String.valueOf(reducePer), 1).concat("%")));
                                    chargeAddText.setText("- ".concat(AnalyticsLogger.formatDecimal(String.valueOf(raisePer), 1).concat("%")));
                                    // Sent only after both efficiencies have been updated, so
                                    // receivers of action_recalculate_time read the new values.
                                    OptimiseActivity.this.sendBroadcast(new Intent("action_recalculate_time"));
                                    String formattedDate = AnalyticsLogger.getDateTimeFormat().format(new Date());

                                    // The finish time is stored as text under last_optimise in the
                                    // same my_settings file as the first-run flag, using the
                                    // format from getDateTimeFormat.
                                    SharedPreferences prefs = getSharedPreferences("my_settings", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("last_optimise", formattedDate);
                                    editor.apply();
                                }, 500);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        });
        animationView.playAnimation();
        // Bound to the main looper so the worker thread can drive the UI. Message 1 carries a
        // package or process name under appNameKey for the scanning text, and message 100 marks
        // the scan finished; other codes are ignored.
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                if (inputMessage.what == 100) {
                    scanFinished = true;
                } else if (inputMessage.what == 1) {
                    String text = getString(R.string.scanning) + ": " + inputMessage.getData().getString(appNameKey);
                    appText.setText(text);
                }
            }
        };
        // Runs off the main thread because it sleeps 150 ms per item. For example, 40 targeted
        // apps take about 6 s. Message 100 is sent after the try, so the scan always finishes even
        // if listing or killing throws. An interrupt from onDestroy ends it without message 100.
        scanThread = new Thread(() -> {
            try {
                ActivityManager amanager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (amanager != null) {
                    // The strategy depends on the API level. Above N_MR1 (API 26 and up) it covers
                    // every installed non-system package; above LOLLIPOP up to N_MR1 (API 22 to
                    // 25) it covers packages with running services; on older levels it covers
                    // running app processes.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        final PackageManager pm = getPackageManager();
                        List<PackageInfo> appList = pm.getInstalledPackages(0);
                        for (int i = 0; i < appList.size(); i++) {
                            PackageInfo packageInfo = appList.get(i);
                            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                // Installed by user
                                amanager.killBackgroundProcesses(packageInfo.packageName);
                                Message msg = new Message();
                                msg.what = 1;
                                Bundle b = new Bundle();
                                b.putString(appNameKey, packageInfo.packageName);
                                msg.setData(b);
                                mHandler.sendMessage(msg);
                                try {
                                    Thread.sleep(150);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        // Groups running services by package so each package is handled once,
                        // however many services it runs. Hashtable iteration order is unspecified,
                        // so the scan order can vary from run to run.
                        Hashtable<String, List<ActivityManager.RunningServiceInfo>> serviceTable = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
                        List<ActivityManager.RunningServiceInfo> services = amanager.getRunningServices(Integer.MAX_VALUE);
                        for (ActivityManager.RunningServiceInfo service : services) {
                            String pckgName = service.service.getPackageName();
                            if (null == serviceTable.get(pckgName)) {
                                List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
                                list.add(service);
                                serviceTable.put(pckgName, list);
                            } else {
                                List<ActivityManager.RunningServiceInfo> list = serviceTable.get(pckgName);
                                list.add(service);
                            }
                        }
                        for (String s : serviceTable.keySet()) {
                            List<ActivityManager.RunningServiceInfo> list = serviceTable.get(s);
                            // Uses the first service's process name up to the first colon, so
                            // "com.example:remote" becomes "com.example". Any name that contains
                            // this app's package name as a substring is skipped.
                            if (!list.get(0).process.split(":")[0].contains(getPackageName())) {
                                amanager.killBackgroundProcesses(list.get(0).process.split(":")[0]);
                                Message msg = new Message();
                                msg.what = 1;
                                Bundle b = new Bundle();
                                b.putString(appNameKey, list.get(0).process.split(":")[0]);
                                msg.setData(b);
                                mHandler.sendMessage(msg);
                                try {
                                    Thread.sleep(150);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }
                        serviceTable.clear();
                    } else {
                        List<ActivityManager.RunningAppProcessInfo> apps = amanager.getRunningAppProcesses();
                        for (int i = 0; i < apps.size(); ++i) {
                            ActivityManager.RunningAppProcessInfo processInfo = apps.get(i);
                            // The own-process filter is a substring check, so this app's main
                            // process and its colon-suffixed processes are all skipped.
                            if (!processInfo.processName.contains(getPackageName())) {
                                amanager.killBackgroundProcesses(processInfo.processName);
                                Message msg = new Message();
                                msg.what = 1;
                                Bundle b = new Bundle();
                                b.putString(appNameKey, processInfo.processName);
                                msg.setData(b);
                                mHandler.sendMessage(msg);
                                try {
                                    Thread.sleep(150);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message message = new Message();
            message.what = 100;
            mHandler.sendMessage(message);
        });

        // One tick of one second: onTick does nothing and onFinish starts the worker. This is the
        // only start call in this class, which matters because starting a Thread twice throws
        // IllegalThreadStateException.
        scanTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                scanThread.start();

            }
        }.start();

    }
}
