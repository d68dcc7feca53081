package product.clicklabs.jugnoo.fixedRoute.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A seat of a shuttle ride: its number, whether it is booked, chosen or not to be had.
 */
public class BookedSeats implements Serializable {

    @SerializedName("seat_id") private int seatId;
    @SerializedName("route_id") private int routeId;
    @SerializedName("booking_id") private int bookingId;
    @SerializedName("seat_number") private int seatNumber;
    @SerializedName("status") private int status;
    @SerializedName("is_selected") private boolean selected;
    @SerializedName("is_booked") private boolean booked;
    @SerializedName("is_disabled") private boolean disabled;

    public BookedSeats(int seatId, int routeId, int bookingId, int seatNumber, int status, boolean selected,
                       boolean booked, boolean disabled) {
        this.seatId = seatId;
        this.routeId = routeId;
        this.bookingId = bookingId;
        this.seatNumber = seatNumber;
        this.status = status;
        this.selected = selected;
        this.booked = booked;
        this.disabled = disabled;
    }

    public int getSeatId() { return seatId; }
    public int getRouteId() { return routeId; }
    public int getBookingId() { return bookingId; }
    public int getSeatNumber() { return seatNumber; }
    public int getStatus() { return status; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isBooked() { return booked; }
    public boolean isDisabled() { return disabled; }
}
