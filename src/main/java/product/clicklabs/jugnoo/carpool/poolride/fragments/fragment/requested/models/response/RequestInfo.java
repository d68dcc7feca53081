/*
 * Holds one passenger request as Gson reads it from the requested-rides reply, with getters only
 * for the parsed fields. The ride's details are not read from the request's own JSON. They are
 * attached afterwards through setRideDetails, and getAvailableSeats depends on them.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.EngagementInfo;
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserInfo;
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations;

/**
 * A passenger's request for seats on one of the driver's rides. The list copies the ride's
 * details into each request, so a row knows the seats still free on its ride.
 */
public class RequestInfo implements Serializable {

    @SerializedName("user_info")
    private UserInfo userInfo;
    @SerializedName("engagement_info")
    private EngagementInfo engagementInfo;
    @SerializedName("pickup")
    private UserLocations pickupLocation;
    @SerializedName("drop")
    private UserLocations dropLocation;
    @SerializedName("seats_booked")
    private int noOfSeats;
    @SerializedName("fare")
    private double fare;
    /**
     * The field is boxed, so a missing shuffle_ride stays null rather than 0, and callers must
     * check for null before unboxing it.
     */
    @SerializedName("shuffle_ride")
    private Integer shuffleRide;

    /**
     * The field has no SerializedName, so Gson fills it only from a JSON field named rideDetails.
     * Otherwise it stays null until setRideDetails is called.
     */
    private RequestedRideCore.RideDetails rideDetails;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public EngagementInfo getEngagementInfo() {
        return engagementInfo;
    }

    public UserLocations getPickupLocation() {
        return pickupLocation;
    }

    public UserLocations getDropLocation() {
        return dropLocation;
    }

    /**
     * A missing seats_booked parses as 0, since the field is a primitive.
     */
    public int getNoOfSeats() {
        return noOfSeats;
    }

    public double getFare() {
        return fare;
    }

    public Integer getShuffleRide() {
        return shuffleRide;
    }

    public void setRideDetails(RequestedRideCore.RideDetails rideDetails) {
        this.rideDetails = rideDetails;
    }

    public RequestedRideCore.RideDetails getRideDetails() {
        return rideDetails;
    }

    /** The seats still free on the request's ride, or -1 while the ride is not known. */
    public Integer getAvailableSeats() {
        return rideDetails != null ? rideDetails.getSeatsAvailable() : -1;
    }
}
