/*
 * Gson fills data from the response's data object; getData and getFareDetails return that same
 * FareDetails. Its fares are boxed Double, so a key the server leaves out reads as null, and
 * unboxing that into a double throws NullPointerException.
 */
package product.clicklabs.jugnoo.subscriptions.models;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.io.Serializable;

/** The fare of the seats chosen on a shuttle journey: the fare of one seat and of them all. */
public class FetchFairEstimate extends FeedCommonResponse implements Serializable {

    @SerializedName("data")
    private FareDetails data;

    public FareDetails getData() {
        return data;
    }

    public FareDetails getFareDetails() {
        return data;
    }

    public static class FareDetails implements Serializable {
        @SerializedName("base_fare")
        private Double baseFare;
        @SerializedName("fare")
        private Double fare;

        public Double getBaseFare() {
            return baseFare;
        }

        public Double getFare() {
            return fare;
        }
    }
}
