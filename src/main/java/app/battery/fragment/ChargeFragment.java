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
import app.util.AppPrefs;

import c.h.a.c_2;
import c.h.a.d_2;
import c.h.a.f_2;
import app.ui.shimmer.b_2;

import com.airbnb.lottie.LottieAnimationView;
import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.melsator.batterymanager.view.activity.OptimiseActivity;
import com.melsator.batterymanager.view.customview.MyCircleProgressView;
import com.melsator.batterymanager2.R;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.Collections;

/**
 * Views are looked up in onCreateView and stay null until then, which is why updateProblemCount
 * checks layout before touching them.
 */
public class ChargeFragment extends Fragment {

    public TextView batt_capa;
    public CircularProgressBar cpbTemp, cpbVol, cpbCapa;
    public MyCircleProgressView batt_progress;

    public Context context;
    public View layout;
    public float scale;
    public LottieAnimationView lav_charge;


    public TextView tv_temp, tv_vol,tv_batt_percent, tv_time, tv_charge_type, tv_optimise ,tv_unit,tv_cal_title,tv_problem ;
    public ImageView iv_dot ;

    public ShimmerTextView tv_fast_charge, tv_full_charge, tv_trickle_charge;
    public FrameLayout fr_cir ;

    public b_2 mShowcase;

    public ChargeFragment() {}

    @Override
    public void onAttach(@NonNull Context _context) {

        // Stored before super so readBatteryCapacity and the AppPrefs lookups in onCreateView have
        // a context to use.
        context = _context;

        super.onAttach(_context);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = layout = inflater.inflate(R.layout.fragment_charge, null);

        LinearLayout ln_native = rootView.findViewById(R.id.ln_native) ;        NativeAdLoader.loadNativeAdRandom (ln_native, getActivity(), true, false);


        if (layout != null) {
            tv_fast_charge = layout.findViewById(R.id.tv_fast_charge);
            tv_full_charge = layout.findViewById(R.id.tv_full_charge);
            tv_trickle_charge = layout.findViewById(R.id.tv_trickle_charge);
            tv_problem = layout.findViewById(R.id.tv_problem);
            iv_dot = layout.findViewById(R.id.iv_opt_dot);
            tv_cal_title= layout.findViewById(R.id.tv_cal_title);
            batt_progress = layout.findViewById(R.id.batt_progress);
            batt_capa = layout.findViewById(R.id.tv_capa);
            tv_temp= layout.findViewById(R.id.tv_temp);
            tv_vol = layout.findViewById(R.id.tv_vol);
            tv_batt_percent = layout.findViewById(R.id.tv_batt_percent);
            tv_time= layout.findViewById(R.id.tv_time);
            tv_charge_type = layout.findViewById(R.id.tv_charge_type);
            tv_optimise = layout.findViewById(R.id.tv_optimise);
            tv_unit = layout.findViewById(R.id.tv_unit);
            cpbTemp = layout.findViewById(R.id.cpb_temp);
            cpbVol = layout.findViewById(R.id.cpb_vol);
            cpbCapa = layout.findViewById(R.id.cpb_capa);
            lav_charge = layout.findViewById(R.id.lav_charge);
            fr_cir = layout.findViewById(R.id.fr_circle);

        }
        // The temperature gauge tops out at boiling point in the chosen unit: 212 for Fahrenheit,
        // 100 for anything else.
        if(AppPrefs.getTempUnit(context).equals(context.getString(R.string.F_degree)))
        {
            cpbTemp.setMaximum(212f);
        }
        else
        {
            cpbTemp.setMaximum(100f);
        }

        tv_unit.setText(AppPrefs.getTempUnit(context));
        batt_progress.setProgress(0f);
        // Each call repeats the reflection lookup. A failed lookup gives 0, so the text reads "0"
        // and the capacity gauge maximum is 0.
        batt_capa.setText(""+readBatteryCapacity());

        cpbCapa.setMaximum(readBatteryCapacity());
        cpbCapa.setProgress(0);

        mShowcase = new b_2();

        tempUnit = AppPrefs.getTempUnit(context);

        tv_optimise.setOnClickListener(v -> {

            // The static flag keeps a second optimise screen from opening while one is running.
            if (!OptimiseActivity.optimiseRunning)
            {
                startActivity(new Intent(context, OptimiseActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

            }
        });

        // A missing key counts as true, so the showcase appears until something stores false under
        // "first_optimize".
        Boolean flag=getActivity().getSharedPreferences("my_settings",
                Context.MODE_PRIVATE).getBoolean("first_optimize",true);

        if (flag) {
            // Any failure while building the showcase is printed and ignored, so the fragment
            // still returns its view.
            try {
                d_2 sequence = new d_2(getActivity());
                c_2[] targets = new c_2[1];
                c_2 target = new f_2(tv_optimise, "Improve Performance", "Tap to button Optimize to improve your battery");
                target.k = R.color.colorGray;
                target.i = R.color.colorGray;
                target.j = R.color.colorWhite;
                target.l = R.color.colorWhite;
                target.m = R.color.colorWhite;
                target.A = 0.9f;
                target.w = true;
                target.y = false;
                target.x = true;
                targets[0] = target;
                Collections.addAll(sequence.c_4, targets);
                sequence.e = new ChargeShowcaseListener(this);
                // start the showcase only when it has targets and is not running yet
                if (!sequence.c_4.isEmpty() && !sequence.d) {
                    sequence.d = true;
                    sequence.a();
                }
                sequence.g = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return rootView;
    }
    public String tempUnit;

    public int lastLevel = -1 ;

    // reads the design capacity (mAh) through the hidden PowerProfile class
    public final int readBatteryCapacity() {
        int batteryCapacity = 0;
        Object mPowerProfile_ = null;
        try {
            // Any exception here, such as the class being absent or access being refused, leaves
            // the capacity at 0. The double result is truncated, so 4000.0 becomes 4000.
            mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
            batteryCapacity = (int) (double) (Double) (Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity").invoke(mPowerProfile_));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }


    /**
     * A count above zero shows the text and the dot, e.g. 3 gives "<label>: 3". Zero or a negative
     * count hides both. Before the view exists this does nothing.
     */
    public void updateProblemCount(long analyseCount) {
        if (layout != null) {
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
