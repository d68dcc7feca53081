/*
 * Models the driver's rides reply as Gson reads it: each ride's details plus the list of passenger
 * requests made on it, with read-only getters.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations;

/**
 * One of the driver's rides with the requests passengers made on it.
 */
public class RequestedRideCore implements Serializable {

    @SerializedName("ride_details")
    private RideDetails rideDetails;
    /**
     * This is null when the JSON omits requests. The getter returns the list itself, so changes
     * made through it change this ride.
     */
    @SerializedName("requests")
    private List<RequestInfo> requestInfos;

    public RideDetails getRideDetails() {
        return rideDetails;
    }

    public List<RequestInfo> getRequestInfos() {
        return requestInfos;
    }

    /** The ride itself: its session, route, time and the seats still free on it. */
    public static class RideDetails implements Serializable {
        @SerializedName("session_id")
        private int sessionId;
        @SerializedName("start")
        private UserLocations start;
        @SerializedName("end")
        private UserLocations end;
        @SerializedName("date_time")
        private String dateTime;
        @SerializedName("seats_available")
        private int seatsAvailable;

        public int getSessionId() {
            return sessionId;
        }

        public UserLocations getStart() {
            return start;
        }

        public UserLocations getEnd() {
            return end;
        }

        public String getDateTime() {
            return dateTime;
        }

        public int getSeatsAvailable() {
            return seatsAvailable;
        }
    }
}
