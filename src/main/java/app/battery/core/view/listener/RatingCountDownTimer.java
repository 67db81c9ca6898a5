/*
 * Countdown for the rating prompt on the quit sheet. Each tick rewrites the title with the whole
 * seconds left; when time runs out the count is dropped from the title and the quit panel is
 * shown. The caller chooses the duration and the tick interval.
 */
package app.battery.core.view.listener;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsator.batterymanager.view.activity.MainActivity;
import com.melsator.batterymanager2.R;

/**
 * The quit sheet's rating countdown: each tick shows the seconds left in the title, and at the
 * end the quit panel appears under the rating.
 */
public class RatingCountDownTimer extends CountDownTimer {

    public MainActivity mainActivity;
    public TextView title;
    public LinearLayout quitLayout;

    public RatingCountDownTimer(MainActivity mainActivity, long millisInFuture, long countDownInterval,
                                TextView title, LinearLayout quitLayout) {
        super(millisInFuture, countDownInterval);
        this.mainActivity = mainActivity;
        this.title = title;
        this.quitLayout = quitLayout;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up, so the count never shows 0 while time remains. For example, 4200 ms left
        // gives (4200 + 999) / 1000 = 5, and 4000 ms gives 4.
        title.setText(mainActivity.getString(R.string.rate_our_application)
                + " (" + ((millisUntilFinished + 999) / 1000) + ")");
    }

    @Override
    public void onFinish() {
        title.setText(mainActivity.getString(R.string.rate_our_application));
        quitLayout.setVisibility(View.VISIBLE);
    }
}
