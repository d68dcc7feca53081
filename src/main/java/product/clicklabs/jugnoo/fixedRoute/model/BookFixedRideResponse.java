/*
 * Gson reads the "booking_data" object into bookingData beside FeedCommonResponse's common fields;
 * getBookingData returns null when that key is absent.
 */
package product.clicklabs.jugnoo.fixedRoute.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

/** The answer to booking seats of a shuttle journey. */
public class BookFixedRideResponse extends FeedCommonResponse {

    @SerializedName("booking_data")
    private BookingData bookingData;

    public BookingData getBookingData() {
        return bookingData;
    }
}
