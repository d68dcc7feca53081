/*
 * Gson reads booking_id, status and data into private fields. status is a primitive, so a missing
 * value reads as 0. data starts as an empty CarRentalCurrentRideData, so getData is non-null
 * unless the reply sends data as an explicit null.
 */
package product.clicklabs.jugnoo.p2prental.ptpbases.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * The user's current peer-to-peer rental, if any.
 */
public class CarRentalCurrentRideResponse implements java.io.Serializable {

    @SerializedName("booking_id")
    private String bookingId;
    @SerializedName("status")
    private int status;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The rental in progress and the feedback badges, as the rental screens read them. */
    @SerializedName("data")
    private CarRentalCurrentRideData data = new CarRentalCurrentRideData();

    public CarRentalCurrentRideData getData() {
        return data;
    }
}
