/*
 * Links the charge screen's first-run tap-target sequence to the fragment's tv_optimise view, so
 * that view's click handler does the optimising.
 */
package app.battery.fragment;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

/**
 * The first-run showcase's listener: a tap on the highlighted Optimise target works like a tap on
 * the Optimise button. The other callbacks change nothing.
 */
public class ChargeShowcaseListener implements TapTargetSequence.Listener {

    public ChargeFragment fragment;

    public ChargeShowcaseListener(ChargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSequenceFinish() {
    }

    @Override
    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
        // Only a step ended by tapping the highlighted target triggers the click; a step dismissed
        // any other way does nothing.
        if (targetClicked) {
            fragment.tv_optimise.performClick();
        }
    }

    @Override
    public void onSequenceCanceled(TapTarget lastTarget) {
    }
}
