/*
 * TextView that paints its text through a moving three-stop gradient while isShimmering is true.
 * onSizeChanged builds the gradient from the current text colour and reflectionColor. setGradientX
 * stores a position and redraws, and onDraw shifts the gradient by that position. The first
 * onSizeChanged marks the view as set up and calls any registered callback, so a caller must
 * register before layout or else check isAnimationSetUp.
 */
package app.ui.shimmer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws a reflection gradient across its text while shimmering. ShimmerAnimator
 * moves the gradient through the "gradientX" property, from 0 to the view's width.
 */
public class ShimmerTextView extends TextView implements Shimmerable {

    public float gradientX;
    public boolean isShimmering;
    public boolean isSetUp;
    public int reflectionColor;
    public LinearGradient linearGradient;
    public Matrix linearGradientMatrix = new Matrix();
    public ShimmerCallbacks.SetupCallback callback;

    public ShimmerTextView(Context context) {
        this(context, null);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ShimmerAttrs.ShimmerView);
        // White unless the layout's reflectionColor attribute gives another colour.
        reflectionColor = a.getColor(ShimmerAttrs.ShimmerView_reflectionColor, Color.WHITE);
        a.recycle();
    }

    public float getGradientX() {
        return gradientX;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        // invalidate leads to onDraw, where the new position takes effect.
        invalidate();
    }

    @Override
    public void setShimmering(boolean isShimmering) {
        // There is no invalidate here, so the change shows on the next draw.
        this.isShimmering = isShimmering;
    }

    @Override
    public void setAnimationSetupCallback(ShimmerCallbacks.SetupCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isAnimationSetUp() {
        return isSetUp;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The text colour is read here, so a later change of text colour reaches the gradient only
        // when the size changes again.
        int textColor = getCurrentTextColor();
        // The reflection sits left of the text at gradientX 0 and is shifted by 2 * gradientX.
        linearGradient = new LinearGradient(-w, 0, 0, 0, new int[]{textColor, reflectionColor, textColor},
                new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        // Only the first size counts as the set-up, so a waiting shimmer starts once.
        if (!isSetUp) {
            isSetUp = true;
            if (callback != null) {
                callback.onSetupAnimation(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first size there is no gradient, so the text draws plainly.
        if (isShimmering && linearGradient != null) {
            // With a width of 300, gradientX 0 leaves the band from -300 to 0, left of the text.
            // At 150 it moves by 300 and covers 0 to 300.
            linearGradientMatrix.setTranslate(2 * gradientX, 0);
            linearGradient.setLocalMatrix(linearGradientMatrix);
            getPaint().setShader(linearGradient);
        } else {
            // Clearing the shader returns the text to its plain colour once shimmering stops.
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }
}
