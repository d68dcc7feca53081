package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's past rides as the history call returns them.
 */
public class HistoryResponse {

    /** One past ride. */
    public static class Datum implements Serializable {
        @SerializedName("session_id")
        private int sessionId;
        @SerializedName("pickup_address")
        private String pickupAddress;
        @SerializedName("drop_address")
        private String dropAddress;
        @SerializedName("trip_time")
        private String tripTime;

        public Datum(int sessionId, String pickupAddress, String dropAddress, String tripTime) {
            this.sessionId = sessionId;
            this.pickupAddress = pickupAddress;
            this.dropAddress = dropAddress;
            this.tripTime = tripTime;
        }

        public int getSessionId() {
            return sessionId;
        }

        public String getPickupAddress() {
            return pickupAddress;
        }

        public String getDropAddress() {
            return dropAddress;
        }

        public String getTripTime() {
            return tripTime;
        }
    }
}
