/*
 * Holds the callback interface that ShimmerTextView calls once its first size is known.
 */
package app.ui.shimmer;

import android.view.View;

public final class ShimmerCallbacks {

    /**
     * Called by a Shimmerable view once it has its size, so a shimmer waiting for it can start.
     */
    public interface SetupCallback {
        void onSetupAnimation(View target);
    }
}
