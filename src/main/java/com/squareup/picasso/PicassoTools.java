/*
 * Empties the in-memory image cache of the given Picasso instance by reaching its package-visible
 * cache field.
 */
package com.squareup.picasso;

/**
 * Drops the images Picasso keeps in memory, as a logout does. Lives in Picasso's package to reach
 * its cache.
 */
public class PicassoTools {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
