// Stand-in for com.willy.ratingbar's BaseRatingBar (SimpleRatingBar library, not served by the
// registry): a small working five-star view. A tap on star N calls setRating(N), which stores the
// rating and reports it to the OnRatingChangeListener with fromUser true.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BaseRatingBar extends View {
    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private OnRatingChangeListener listener;

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
        if (listener != null) {
            // Always reports fromUser true, even for calls from code; the library passes false
            // there.
            listener.onRatingChange(this, rating, true);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // Only whole stars, set on lift, with no drag; e.g. x=250 on a 500px bar gives
            // 250*5/500+1=3.
            int n = (int) (event.getX() * STARS / getWidth()) + 1;
            setRating(Math.max(1, Math.min(STARS, n)));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        float r = Math.min(cell, getHeight()) * 0.45f;
        for (int i = 0; i < STARS; i++) {
            star.reset();
            for (int p = 0; p < 10; p++) {
                double a = Math.PI / 5 * p - Math.PI / 2;
                float d = p % 2 == 0 ? r : r * 0.4f;
                float x = cell * i + cell / 2 + (float) (d * Math.cos(a));
                float y = getHeight() / 2f + (float) (d * Math.sin(a));
                if (p == 0) star.moveTo(x, y); else star.lineTo(x, y);
            }
            star.close();
            paint.setColor(i < rating ? Color.rgb(0xFF, 0xC1, 0x07) : Color.LTGRAY);
            canvas.drawPath(star, paint);
        }
    }
}
