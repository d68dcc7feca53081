/*
 * Immutable bundle of what the confirm screen shows, passed between Android components as a
 * Parcelable. The public constructor fills every final field. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor reads them back in that same order through the public
 * constructor. CREATOR is the entry Android uses to rebuild the object.
 */
package product.clicklabs.jugnoo.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the ride confirmation shows before a request goes out: the places, the vehicle, the notes
 * and the fare (one amount, or a range when fare is 0), and whether a tip may be added.
 */
public class RequestRideConfirm implements Parcelable {

    private final String pickupAddress, dropAddress, vehicleName, vehicleImageUrl, notes, currency;
    private final double fare, minFare, maxFare;
    private final boolean tipEnabled;

    public RequestRideConfirm(String pickupAddress, String dropAddress, String vehicleName, String vehicleImageUrl,
                              String notes, String currency, double fare, double minFare, double maxFare,
                              boolean tipEnabled) {
        this.pickupAddress = pickupAddress;
        this.dropAddress = dropAddress;
        this.vehicleName = vehicleName;
        this.vehicleImageUrl = vehicleImageUrl;
        this.notes = notes;
        this.currency = currency;
        this.fare = fare;
        this.minFare = minFare;
        this.maxFare = maxFare;
        this.tipEnabled = tipEnabled;
    }

    protected RequestRideConfirm(Parcel in) {
        // The reads must match the write order exactly: six strings, then three doubles, then the
        // int flag. A swap would put, say, the drop address into the pickup field with no error
        // raised.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readDouble(), in.readDouble(), in.readDouble(), in.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pickupAddress);
        dest.writeString(dropAddress);
        dest.writeString(vehicleName);
        dest.writeString(vehicleImageUrl);
        dest.writeString(notes);
        dest.writeString(currency);
        dest.writeDouble(fare);
        dest.writeDouble(minFare);
        dest.writeDouble(maxFare);
        // The flag goes as an int, 1 or 0, and the reading side takes only 1 as true.
        dest.writeInt(tipEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild the object, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<RequestRideConfirm> CREATOR = new Creator<RequestRideConfirm>() {
        @Override
        public RequestRideConfirm createFromParcel(Parcel in) {
            return new RequestRideConfirm(in);
        }

        @Override
        public RequestRideConfirm[] newArray(int size) {
            return new RequestRideConfirm[size];
        }
    };

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getVehicleImageUrl() {
        return vehicleImageUrl;
    }

    public String getNotes() {
        return notes;
    }

    public String getCurrency() {
        return currency;
    }

    public double getFare() {
        return fare;
    }

    public double getMinFare() {
        return minFare;
    }

    public double getMaxFare() {
        return maxFare;
    }

    public boolean isTipEnabled() {
        return tipEnabled;
    }
}
