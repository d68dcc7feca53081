package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

/**
 * Stand-in for the carousel view library, which the registry does not serve: a horizontal list
 * whose items are scaled by the transformer as they scroll.
 */
public class DiscreteScrollView extends RecyclerView {

    private ScaleTransformer transformer;

    public DiscreteScrollView(@NonNull Context context) {
        this(context, null);
    }

    public DiscreteScrollView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain linear layout, so a scroll can stop anywhere, where the library centres one item
        // per scroll.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyTransform();
            }
        });
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        applyTransform();
    }

    /** How many items beside the current one are laid out ahead of scrolling. */
    public void setOffscreenItems(int items) {
        setItemViewCacheSize(items);
    }

    public void setItemTransitionTimeMillis(int millis) {
        if (getItemAnimator() != null) getItemAnimator().setMoveDuration(millis);
    }

    private void applyTransform() {
        if (transformer == null) return;
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Measured in half list widths, so minScale comes only at the list's edge; the library
            // counts in item sizes.
            float position = center == 0 ? 0 : ((child.getLeft() + child.getWidth() / 2f) - center) / center;
            transformer.transformItem(child, position);
        }
    }
}
