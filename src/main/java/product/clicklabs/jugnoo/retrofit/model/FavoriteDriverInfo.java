/*
 * Gson builds one entry per favourite driver from the list reply. Every field is read-only except
 * status, the only field with a setter, so callers can change it on an entry they already hold.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A favourite driver; status 1 while the driver is still a favourite.
 */
public class FavoriteDriverInfo {

    @SerializedName("driver_id")
    private int driverId;
    @SerializedName("driver_name")
    private String driverName;
    @SerializedName("driver_image")
    private String driverImage;
    @SerializedName("vehicle_no")
    private String vehicleNo;
    /**
     * The rating arrives as a number; a missing rating reads as 0.0.
     */
    @SerializedName("rating")
    private double rating;
    @SerializedName("status")
    private int status;

    public int getDriverId() {
        return driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverImage() {
        return driverImage;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public double getRating() {
        return rating;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
