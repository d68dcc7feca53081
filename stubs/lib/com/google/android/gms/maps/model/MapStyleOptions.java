package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Stand-in for Google Maps: a map style, as JSON.
 */
public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new MapStyleOptions(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
        } catch (Exception e) {
            // Every failure, a missing resource included, comes out as IllegalArgumentException.
            // The library lets Resources.NotFoundException through instead.
            throw new IllegalArgumentException(e);
        }
    }

    public String getJson() {
        return json;
    }
}
