/*
 * Holds a geocoding answer as Gson reads it: each field is filled from the JSON key named in its
 * SerializedName. Every type is Serializable, so a whole answer can be put in a Bundle or Intent.
 */
package com.mimevo.datastructure;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The addresses found at a position.
 */
public class GoogleGeocodeResponse implements java.io.Serializable {

    @SerializedName("results")
    private ArrayList<Result> results;
    @SerializedName("status")
    private String status;

    /**
     * Null when the answer has no results key, so callers must check before looping.
     */
    public ArrayList<Result> getResults() {
        return results;
    }

    public void setResults(ArrayList<Result> results) {
        this.results = results;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** An address at the position. */
    public static class Result implements java.io.Serializable {
        @SerializedName("formatted_address") public String formattedAddress;
        @SerializedName("place_id") public String placeId;
        @SerializedName("geometry") public Geometry geometry;
    }

    /** Where a place is. */
    public static class Geometry implements java.io.Serializable {
        @SerializedName("location") public Location location;
    }

    /** A position. */
    public static class Location implements java.io.Serializable {
        /**
         * A missing lat or lng reads as 0.0, because primitive fields cannot be null.
         */
        @SerializedName("lat") public double lat;
        @SerializedName("lng") public double lng;
    }
}
