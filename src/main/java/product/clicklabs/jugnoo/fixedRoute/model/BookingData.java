/*
 * Holds a finished shuttle booking as Gson reads it from a booking response; being Serializable,
 * it can be put whole into an Intent or a Bundle.
 */
package product.clicklabs.jugnoo.fixedRoute.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A shuttle booking as the server made it: its id, route, journey, date, seats and fare. */
public class BookingData implements Serializable {

    @SerializedName("booking_id")
    private int bookingId;
    @SerializedName("route_id")
    private int routeId;
    @SerializedName("journey_id")
    private int journeyId;
    @SerializedName("journey_date")
    private String journeyDate;
    @SerializedName("seat_numbers")
    private String seatNumbers;
    @SerializedName("amount")
    private double amount;

    public int getBookingId() {
        return bookingId;
    }

    public int getRouteId() {
        return routeId;
    }

    public int getJourneyId() {
        return journeyId;
    }

    public String getJourneyDate() {
        return journeyDate;
    }

    public String getSeatNumbers() {
        return seatNumbers;
    }

    public double getAmount() {
        return amount;
    }
}
