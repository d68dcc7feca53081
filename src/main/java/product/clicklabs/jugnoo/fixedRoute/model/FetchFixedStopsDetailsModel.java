/*
 * Gson fills StopsData from "data"; the stop ids are Integer, so an absent pickup or drop stays
 * null rather than 0, and callers must check it before unboxing.
 */
package product.clicklabs.jugnoo.fixedRoute.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.ArrayList;

/** The stops of a shuttle route in their order, with the pickup and drop stops of the trip. */
public class FetchFixedStopsDetailsModel extends FeedCommonResponse {

    @SerializedName("data")
    private StopsData data;

    public StopsData getData() {
        return data;
    }

    public static class StopsData {
        @SerializedName("stops")
        private ArrayList<StopDetails> stops;
        @SerializedName("pickup_stop_id")
        private Integer pickupStopId;
        @SerializedName("drop_stop_id")
        private Integer dropStopId;

        public ArrayList<StopDetails> getStops() {
            return stops == null ? new ArrayList<>() : stops;
        }

        /**
         * Returns the same list as getStops under a second name; both give an empty list when
         * "stops" was missing.
         */
        public ArrayList<StopDetails> getStopDetails() {
            return getStops();
        }

        public Integer getPickupStopId() {
            return pickupStopId;
        }

        /**
         * Another name for getPickupStopId, returning the same field.
         */
        public Integer getPickUpStopId() {
            return pickupStopId;
        }

        public Integer getDropStopId() {
            return dropStopId;
        }
    }
}
