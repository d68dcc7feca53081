package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps: a gap of a line's pattern.
 */
public final class Gap extends PatternItem {

    public Gap(float length) {
        super(length);
    }
}
