/*
 * Gson fills this from a fare-details reply on top of the common response fields. Every field
 * stays null when the reply leaves it out, except that getExtraInfo swaps a missing note for an
 * empty string.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.List;

/**
 * The fares of the regions served at a location, in the currency and distance unit given.
 */
public class FareDetailsResponse extends FeedCommonResponse {

    /**
     * Null, not an empty list, when the reply has no regions, so callers must check before
     * iterating.
     */
    @SerializedName("regions")
    private List<Region> regions;
    @SerializedName("currency")
    private String currency;
    @SerializedName("distance_unit")
    private String distanceUnit;
    @SerializedName("extra_info")
    private String extraInfo;

    public List<Region> getRegions() {
        return regions;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    /** A note shown below the fares; never null. */
    public String getExtraInfo() {
        return extraInfo == null ? "" : extraInfo;
    }
}
