/*
 * Builds one TextView per Tag in a horizontal LinearLayout, copying the tag's text, its size in sp
 * and both colours, with 4 dp padding. addTags clears the row first, so a call replaces the labels
 * and never appends, and the row never wraps. getTagCount counts child views, so it matches the
 * last list only while nothing else is added.
 */
package product.clicklabs.jugnoo.utils.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of labels (tags), each shown as a small text with its own colours.
 */
public class TagView extends LinearLayout {

    public TagView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows a label for each tag, in place of the ones shown before. */
    public void addTags(List<Tag> tags) {
        removeAllViews();
        // The cast truncates: at density 2.625, 4 dp is 10.5 px and becomes 10.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (Tag tag : tags) {
            TextView label = new TextView(getContext());
            label.setText(tag.text);
            // Sizes are in sp, so the user's font scale enlarges the labels too.
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.textSize);
            label.setTextColor(tag.textColor);
            label.setBackgroundColor(tag.backgroundColor);
            label.setPadding(padding, padding, padding, padding);
            addView(label);
        }
    }

    /** The tags shown, in order. */
    public int getTagCount() {
        return getChildCount();
    }
}
