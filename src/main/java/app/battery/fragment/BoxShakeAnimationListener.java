/*
 * Loops the box shake: each time a shake ends, the same animation starts again on
 * ControlFragment.boxImage two seconds later.
 */
package app.battery.fragment;

import android.os.CountDownTimer;
import android.view.animation.Animation;

/**
 * Shake listener of the box icon: like MainActivity's gift icon, it shakes the box again two
 * seconds after each shake ends.
 */
public class BoxShakeAnimationListener implements Animation.AnimationListener {
    public ControlFragment fragment;

    public BoxShakeAnimationListener(ControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Because the interval equals the total, this timer is one-shot: onTick does nothing and
        // onFinish runs after 2000 ms. Restarting the animation leads to another onAnimationEnd,
        // which starts the next timer.
        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                fragment.boxImage.startAnimation(animation);
                this.cancel();
            }
        }.start();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
