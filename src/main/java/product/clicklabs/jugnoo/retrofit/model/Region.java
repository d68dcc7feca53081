/*
 * Gson model of a region's fare card: name, vehicle type and a nested Fare of four rates. Neither
 * class has setters, so the values come only from parsing.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A region of the fare details: its name, vehicle and fare.
 */
public class Region {

    @SerializedName("region_name")
    private String regionName;
    @SerializedName("vehicle_type")
    private String vehicleType;
    @SerializedName("fare")
    private Fare fare;

    public String getRegionName() {
        return regionName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public Fare getFare() {
        return fare;
    }

    /** What a ride costs: a fixed part, then by minute, waiting minute and distance. */
    public static class Fare {
        /**
         * All four rates are primitives, so a rate missing from the reply reads as 0 rather than
         * null. For example, fare_fixed 30 and fare_per_km 10 with the rest absent read back as
         * 30, 0, 0 and 10.
         */
        @SerializedName("fare_fixed")
        private double fareFixed;
        @SerializedName("fare_per_min")
        private double farePerMin;
        @SerializedName("fare_per_waiting_min")
        private double farePerWaitingMin;
        @SerializedName("fare_per_km")
        private double farePerKm;

        public double getFareFixed() {
            return fareFixed;
        }

        public double getFarePerMin() {
            return farePerMin;
        }

        public double getFarePerWaitingMin() {
            return farePerWaitingMin;
        }

        public double getFarePerKm() {
            return farePerKm;
        }
    }
}
