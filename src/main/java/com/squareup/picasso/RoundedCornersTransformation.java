/*
 * Adds nothing to RoundBorderTransform: it draws the same way and produces the same cache key for
 * the same radius and margin.
 */
package com.squareup.picasso;

/** The rental screens' name for the rounded-corner transform. */
public class RoundedCornersTransformation extends RoundBorderTransform {

    public RoundedCornersTransformation(int radius, int margin) {
        super(radius, margin);
    }
}
