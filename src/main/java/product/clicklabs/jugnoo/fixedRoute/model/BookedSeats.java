/*
 * Holds one seat as Gson reads it from a seat list, and lets it travel between Android components
 * as a Parcelable or a Serializable. Only selected has a setter, so the booked, disabled and
 * preSelected flags stay as they were read. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them: the five ints first, then the four flags as one byte each.
 */
package product.clicklabs.jugnoo.fixedRoute.model;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A seat of a shuttle ride: its number, whether it is booked, chosen or not to be had.
 */
public class BookedSeats implements Serializable, Parcelable {

    @SerializedName("seat_id") private int seatId;
    @SerializedName("route_id") private int routeId;
    @SerializedName("booking_id") private int bookingId;
    @SerializedName("seat_number") private int seatNumber;
    @SerializedName("status") private int status;
    @SerializedName("is_selected") private boolean selected;
    @SerializedName("is_booked") private boolean booked;
    @SerializedName("is_disabled") private boolean disabled;

    /**
     * Builds a seat with every flag except preSelected, which stays false on this path.
     */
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

    /** A seat of the user's own booking, shown as held when the seats are changed. */
    @SerializedName("is_pre_selected") private boolean preSelected;

    public boolean isPreSelected() { return preSelected; }

    /**
     * Must read the same fields in the same order as writeToParcel; adding a field means changing
     * both, or every later value shifts.
     */
    protected BookedSeats(Parcel in) {
        seatId = in.readInt();
        routeId = in.readInt();
        bookingId = in.readInt();
        seatNumber = in.readInt();
        status = in.readInt();
        // Each boolean was written as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        selected = in.readByte() != 0;
        booked = in.readByte() != 0;
        disabled = in.readByte() != 0;
        preSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seatId);
        dest.writeInt(routeId);
        dest.writeInt(bookingId);
        dest.writeInt(seatNumber);
        dest.writeInt(status);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (booked ? 1 : 0));
        dest.writeByte((byte) (disabled ? 1 : 0));
        dest.writeByte((byte) (preSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild single seats and seat arrays from a Parcel, for example when a list of
     * seats is put into an Intent or a Bundle.
     */
    public static final Creator<BookedSeats> CREATOR = new Creator<BookedSeats>() {
        @Override
        public BookedSeats createFromParcel(Parcel in) {
            return new BookedSeats(in);
        }

        @Override
        public BookedSeats[] newArray(int size) {
            return new BookedSeats[size];
        }
    };
}
