package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps: a piece of a line's dash pattern.
 */
public class PatternItem {

    final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
