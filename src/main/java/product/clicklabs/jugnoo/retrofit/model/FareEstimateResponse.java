/*
 * Gson fills the public fields straight from an estimate reply. The numeric fields are primitives,
 * so a key the server leaves out reads as 0 rather than null, while the string fields read as
 * null. Only three of the fields also have getters; callers read the rest directly.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The server's fare estimate for a trip in a region: one fare, or a range from minFare to maxFare.
 */
public class FareEstimateResponse extends FeedCommonResponse {

    @SerializedName("currency") public String currency;
    /**
     * A missing fare reads as 0, the same as a real fare of 0; minFare and maxFare behave the same
     * way.
     */
    @SerializedName("fare") public double fare;
    @SerializedName("min_fare") public double minFare;
    @SerializedName("max_fare") public double maxFare;
    @SerializedName("distance") public double distance;
    @SerializedName("distance_unit") public String distanceUnit;
    @SerializedName("ride_time") public double rideTime;
    @SerializedName("ride_time_unit") public String rideTimeUnit;
    @SerializedName("pool_fare_id") public int poolFareId;
    @SerializedName("convenience_charge") public double convenienceCharge;
    @SerializedName("toll_charge") public double tollCharge;
    @SerializedName("text") public String text;
    @SerializedName("fare_fixed") public double fareFixed;
    @SerializedName("fare_factor") public double fareFactor;
    @SerializedName("ride_type_enabled") public int rideTypeEnabled;

    public double getFareFixed() {
        return fareFixed;
    }

    public double getFareFactor() {
        return fareFactor;
    }

    public int getRideTypeEnabled() {
        return rideTypeEnabled;
    }
}
