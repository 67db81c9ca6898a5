// Stand-in for com.budiyev.android:circular-progress-bar's CircularProgressBar (not served by the
// registry): a small working view that draws an arc of progress over maximum (the layout's
// app:maximum, default 100).
package com.budiyev.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maximum = 100f;
    private float progress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        // Only app:maximum is read from the layout in this stub; the library's view also takes
        // progress, stroke widths and colours from its attributes.
        maximum = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", "maximum", maximum);
    }

    public float getMaximum() {
        return maximum;
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = maximum > 0 ? 360f * Math.min(progress, maximum) / maximum : 0;
        canvas.drawArc(oval, -90, sweep, false, paint);
    }
}
