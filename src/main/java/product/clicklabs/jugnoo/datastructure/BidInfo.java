/*
 * Gson-filled, Serializable holder of one bid: its id, the bidding driver's name and the amount.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * A driver's bid on a ride the user offered a fare for.
 */
public class BidInfo implements java.io.Serializable {

    @SerializedName("bid_id")
    private int bidId;
    @SerializedName("driver_name")
    private String driverName;
    /**
     * A missing key leaves 0.0 here, as bidId is left at 0; driverName stays null instead.
     */
    @SerializedName("bid_value")
    private double bidValue;

    public int getBidId() {
        return bidId;
    }

    public void setBidId(int bidId) {
        this.bidId = bidId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public double getBidValue() {
        return bidValue;
    }

    public void setBidValue(double bidValue) {
        this.bidValue = bidValue;
    }

}
