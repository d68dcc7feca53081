/*
 * Gson model of a place-details reply: a status string and one Result holding the place's name,
 * formatted address, id and geometry. The geometry is typed by a geocode class from another
 * package.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A place's details: its name, address and position.
 */
public class PlaceDetailsResponse implements java.io.Serializable {

    @SerializedName("result")
    private Result result;
    @SerializedName("status")
    private String status;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** The place. */
    public static class Result implements java.io.Serializable {
        @SerializedName("name") public String name;
        @SerializedName("formatted_address") public String formattedAddress;
        @SerializedName("place_id") public String placeId;
        /**
         * Reuses GoogleGeocodeResponse.Geometry, so any change to that class also changes how this
         * field parses.
         */
        @SerializedName("geometry") public com.mimevo.datastructure.GoogleGeocodeResponse.Geometry geometry;
    }
}
