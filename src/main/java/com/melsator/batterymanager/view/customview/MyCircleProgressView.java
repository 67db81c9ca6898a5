/*
 * A custom view that draws a full grey ring with a green arc over it. setProgress stores the value
 * and calls invalidate, so onDraw repaints with the new sweep.
 */
package com.melsator.batterymanager.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top to the level, 0 to 100.
 */
public class MyCircleProgressView extends View {

    public float progress;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF oval = new RectF();

    public MyCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // Inset by half the stroke so the thick line stays inside the view: a 200×200 view gets a
        // stroke of 20 and an oval from 10 to 190.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.GREEN);
        // Starts at -90° (the top) and sweeps 3.6° per unit, so progress 40 covers 144°.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
