/*
 * Runs a shimmer by animating a view's "gradientX" property across its width. Repeat count,
 * duration, delay, an extra listener and direction are public fields, read only when the animation
 * actually starts. startShimmer does nothing while an animation is running, and defers the start
 * to the view's setup callback when the view is not yet set up. On end, the view's shimmering flag
 * is cleared, a redraw is posted and the animator reference is dropped, so a later call can start
 * again.
 */
package app.ui.shimmer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ShimmerAnimator {

    public ObjectAnimator animator;
    public int repeatCount = ObjectAnimator.INFINITE;
    public long duration = 1000;
    public long startDelay = 0;
    public Animator.AnimatorListener listener;
    // 1 sweeps the gradient from right to left, anything else from left to right
    public int direction = 0;

    public <V extends View & Shimmerable> void startShimmer(final V view) {
        // With the default INFINITE repeat count, the animation stops only when it is ended or
        // cancelled from outside; until then, this check turns every call away.
        boolean isStart = animator != null && animator.isRunning();
        if (isStart) return;

        Runnable startAnimation = new Runnable() {
            @Override
            public void run() {
                view.setShimmering(true);
                float from = 0;
                // The width is read when the start runs, not when startShimmer is called, so a
                // deferred start uses the width at setup time.
                float to = view.getWidth();

                if (direction == 1) {
                    from = view.getWidth();
                    to = 0;
                }

                // Create animator
                animator = ObjectAnimator.ofFloat(view, "gradientX", from, to);
                animator.setRepeatCount(repeatCount);
                animator.setDuration(duration);
                animator.setStartDelay(startDelay);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setShimmering(false);


                        view.postInvalidateOnAnimation();

                        // Clearing the field lets the next startShimmer pass the running check.
                        animator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) { }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                });

                // Added after the internal listener, so it receives each callback after the view's
                // shimmering flag is cleared.
                if (listener != null) {
                    animator.addListener(listener);
                }

                // Go!
                animator.start();
            }
        };

        // If the view is already set up, run the animation immediately,
        // otherwise only register a setup callback on the view.
        if (!view.isAnimationSetUp()) {
            view.setAnimationSetupCallback(new ShimmerCallbacks.SetupCallback() {
                @Override
                public void onSetupAnimation(View target) {
                    startAnimation.run();
                }
            });
        } else {
            startAnimation.run();
        }
    }
}
