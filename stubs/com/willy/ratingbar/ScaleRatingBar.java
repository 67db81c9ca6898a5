// Stand-in for com.willy.ratingbar's ScaleRatingBar (SimpleRatingBar library, not served by the
// registry): the five-star BaseRatingBar, with no scale animation.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleRatingBar extends BaseRatingBar {
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
