package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps: a dot of a line's pattern.
 */
public final class Dot extends PatternItem {

    public Dot() {
        super(0);
    }
}
