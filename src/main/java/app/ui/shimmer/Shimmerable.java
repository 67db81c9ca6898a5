/*
 * What ShimmerAnimator needs from a view: a shimmering flag, a setup check, and a callback for
 * deferred start.
 */
package app.ui.shimmer;

public interface Shimmerable {
    void setShimmering(boolean isShimmering);

    void setAnimationSetupCallback(ShimmerCallbacks.SetupCallback callback);

    boolean isAnimationSetUp();
}
