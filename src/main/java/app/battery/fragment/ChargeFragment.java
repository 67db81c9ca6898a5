/*
 * Shows the live charging screen: onCreateView inflates the layout, starts a native ad load into
 * its ad container, binds every view into public fields and sets the starting gauge values. The
 * temperature gauge's maximum follows the saved temperature unit, and the capacity text and level
 * gauge use the design capacity read by getBatteryCapacity. The optimise button opens
 * OptimiseActivity unless it is already running, and a one-time tap-target hint points at that
 * button while the "first_optimize" preference is still true. updateProblemCount shows or hides
 * the problem counter and its dot.
 */
package app.battery.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.nativeads.NativeAdLoader;
import com.melsator.batterymanager.utils.AppPrefs;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import app.ui.shimmer.ShimmerAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.melsator.batterymanager.view.activity.OptimiseActivity;
import com.melsator.batterymanager.view.customview.MyCircleProgressView;
import com.melsator.batterymanager2.R;
import app.ui.shimmer.ShimmerTextView;

/**
 * Views are looked up in onCreateView and stay null until then, which is why updateProblemCount
 * checks rootView before touching them.
 */
public class ChargeFragment extends Fragment {

    public TextView capacityText;
    public CircularProgressBar progress_bar_temp, progress_bar_voltage, progress_bar_level;
    public MyCircleProgressView circleProgress;

    public Context context;
    public View rootView;
    public float value;
    public LottieAnimationView animationView;


    public TextView temp, voltageText,levelText, timeLeft, statusText, tv_optimise ,unit_of_temp,careTitle,tv_problem ;
    public ImageView iv_dot ;

    public ShimmerTextView fastChargeSpeed, normalChargeSpeed, slowChargeSpeed;
    public FrameLayout idleView ;

    public ShimmerAnimator chargeIndicator;

    public ChargeFragment() {}

    @Override
    public void onAttach(@NonNull Context _context) {

        // Stored before super so getBatteryCapacity and the AppPrefs lookups in onCreateView have
        // a context to use.
        context = _context;

        super.onAttach(_context);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the XML root are not resolved against
        // the container; layout and rootView hold the same view.
        View layout = rootView = inflater.inflate(R.layout.fragment_charge, null);

        LinearLayout ln_native = rootView.findViewById(R.id.ln_native) ;        NativeAdLoader.loadNativeAdRandom (ln_native, getActivity(), true, false);


        if (layout != null) {
            fastChargeSpeed = layout.findViewById(R.id.tv_fast_charge);
            normalChargeSpeed = layout.findViewById(R.id.tv_full_charge);
            slowChargeSpeed = layout.findViewById(R.id.tv_trickle_charge);
            tv_problem = layout.findViewById(R.id.tv_problem);
            iv_dot = layout.findViewById(R.id.iv_opt_dot);
            careTitle= layout.findViewById(R.id.tv_cal_title);
            circleProgress = layout.findViewById(R.id.batt_progress);
            capacityText = layout.findViewById(R.id.tv_capa);
            temp= layout.findViewById(R.id.tv_temp);
            voltageText = layout.findViewById(R.id.tv_vol);
            levelText = layout.findViewById(R.id.tv_batt_percent);
            timeLeft= layout.findViewById(R.id.tv_time);
            statusText = layout.findViewById(R.id.tv_charge_type);
            tv_optimise = layout.findViewById(R.id.tv_optimise);
            unit_of_temp = layout.findViewById(R.id.tv_unit);
            progress_bar_temp = layout.findViewById(R.id.cpb_temp);
            progress_bar_voltage = layout.findViewById(R.id.cpb_vol);
            progress_bar_level = layout.findViewById(R.id.cpb_capa);
            animationView = layout.findViewById(R.id.lav_charge);
            idleView = layout.findViewById(R.id.fr_circle);

        }
        // 212 °F and 100 °C are the same temperature, so the gauge covers the same range in either
        // unit; any unit string other than R.string.F_degree gets the Celsius maximum.
        if(AppPrefs.getTempUnit(context).equals(context.getString(R.string.F_degree)))
        {
            progress_bar_temp.setMaximum(212f);
        }
        else
        {
            progress_bar_temp.setMaximum(100f);
        }

        unit_of_temp.setText(AppPrefs.getTempUnit(context));
        circleProgress.setProgress(0f);
        // Shows 0 when the reflective capacity lookup fails, because getBatteryCapacity returns
        // its initial value then.
        capacityText.setText(""+getBatteryCapacity());

        // The level gauge is scaled to the capacity in mAh rather than to 100, so a 4000 mAh
        // battery gives a maximum of 4000; it starts empty at 0.
        progress_bar_level.setMaximum(getBatteryCapacity());
        progress_bar_level.setProgress(0);

        chargeIndicator = new ShimmerAnimator();

        // Cached so the unit in use when the view was built stays available without another
        // preference read.
        unitTemp = AppPrefs.getTempUnit(context);

        tv_optimise.setOnClickListener(v -> {

            // The static running flag keeps a second tap from launching OptimiseActivity again
            // while an optimisation is in progress.
            if (!OptimiseActivity.optimiseRunning)
            {
                startActivity(new Intent(context, OptimiseActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

            }
        });

        // The preference defaults to true, so the hint keeps appearing on every view creation
        // until something stores false under "first_optimize".
        Boolean flag=getActivity().getSharedPreferences("my_settings",
                Context.MODE_PRIVATE).getBoolean("first_optimize",true);

        if (flag) {
            // Any exception from building or starting the showcase is caught and printed, so the
            // fragment still returns its view without the hint.
            try {
                TapTargetSequence sequence = new TapTargetSequence(getActivity());
                TapTarget target = TapTarget.forView(tv_optimise, "Improve Performance", "Tap to button Optimize to improve your battery");
                target.dimColor(R.color.colorGray);
                target.outerCircleColor(R.color.colorGray);
                target.targetCircleColor(R.color.colorWhite);
                target.titleTextColor(R.color.colorWhite);
                target.descriptionTextColor(R.color.colorWhite);
                target.descriptionTextAlpha(0.9f);
                target.drawShadow(true);
                target.tintTarget(false);
                target.cancelable(true);
                sequence.targets(target);
                sequence.listener(new ChargeShowcaseListener(this));
                // start the showcase only when it has targets and is not running yet
                sequence.start();
                sequence.continueOnCancel(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return rootView;
    }
    public String unitTemp;

    public int lastStatus = -1 ;

    // reads the design capacity (mAh) through the hidden PowerProfile class
    public final int getBatteryCapacity() {
        // Stays 0 if the class, constructor or method cannot be reached, so callers get 0 instead
        // of an exception.
        int batteryCapacity = 0;
        Object mPowerProfile_ = null;
        try {
            mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
            // PowerProfile.getBatteryCapacity returns a boxed Double; it is unboxed and truncated,
            // so 3000.0 becomes 3000.
            batteryCapacity = (int) (double) (Double) (Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity").invoke(mPowerProfile_));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }


    /**
     * Does nothing before onCreateView has set rootView; a count of 3 shows the battery_problems
     * text followed by ": 3", while 0 or a negative count hides both views with GONE so they take
     * no space.
     */
    public void updateProblemCount(long analyseCount) {
        if (rootView != null) {
            if(analyseCount>0){

                tv_problem.setText(context.getString(R.string.battery_problems) + ": "+ analyseCount);
                tv_problem.setVisibility(View.VISIBLE);
                iv_dot.setVisibility(View.VISIBLE);
            }
            else {
                tv_problem.setVisibility(View.GONE);
                iv_dot.setVisibility(View.GONE);
            }
        }
    }

}
