/*
 * Rating bar that treats score as another name for the rating, with a listener that can be kept
 * silent during a change made in code.
 */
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

    /** The score; notify tells the score listener of it. */
    public void setScore(float score, boolean notify) {
        // The flag is raised only while setRating runs, because the bar calls its change listener
        // inside setRating. With notify false, this change never reaches OnScoreChanged.
        settingQuietly = !notify;
        setRating(score);
        settingQuietly = false;
    }

    private boolean settingQuietly;

    public interface OnScoreChanged {
        void onScoreChanged(float score);
    }

    /** Told of each score the user gives (and of setScore(score, true)). */
    public void setOnScoreChanged(final OnScoreChanged listener) {
        // Replaces any change listener set on the bar before.
        setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (!settingQuietly) listener.onScoreChanged(rating);
        });
    }
}
