package com.mimevo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The five-star bar of the feedback screens; score is the stars given, 0 for none.
 */
public class RatingBarMenuFeedback extends RatingBar {

    public RatingBarMenuFeedback(Context context) {
        super(context);
    }

    public RatingBarMenuFeedback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getScore() {
        return getRating();
    }

    public void setScore(float score) {
        setRating(score);
    }
}
