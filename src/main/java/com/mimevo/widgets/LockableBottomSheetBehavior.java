/*
 * Wraps the material bottom sheet behaviour with a lock flag. While the flag is set, both touch
 * callbacks answer false without calling the base class, so the sheet neither intercepts nor
 * handles drags. While it is clear, they pass straight through to BottomSheetBehavior.
 */
package com.mimevo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet behaviour that can be locked, so that touches don't drag the sheet; a layout
 * names it as its sheet's layout_behavior.
 */
public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Starts unlocked. Only setLocked changes it, and both touch callbacks read it on every event.
     */
    private boolean locked = false;

    public LockableBottomSheetBehavior() {
    }

    /**
     * This is the constructor used when the behaviour comes from XML, so the base class can read
     * its sheet attributes from attrs.
     */
    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // The && short-circuits: while locked the base class never sees the event, so its drag
        // tracking gets no input at all.
        return !locked && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return !locked && super.onTouchEvent(parent, child, event);
    }
}
