/*
 * Styleable constants for the shimmer view: a one-entry attribute array and the reflection
 * colour's index in it.
 */
package app.ui.shimmer;

public final class ShimmerAttrs {
    public static final int    ShimmerView_reflectionColor    = 0;
    public static final int[]  ShimmerView = {
            2130969061
    };
}
