/*
 * Holds a ride that Gson reads from the server and that screens pass to each other as a Parcelable
 * or Serializable. The alias getters return the same fields under other names, so the two names
 * never disagree. The parcel constructor reads fields in exactly the order writeToParcel writes
 * them. A new field must go at the same position in both.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One carpool ride as the history calls return it: the driver's session with its route and the
 * passengers' requests on it. For a passenger, activeRequests holds the passenger's own request.
 */
class ScheduledRides(@SerializedName("session_id") val sessionId: Int = 0,
                     @SerializedName("ride_id") val rideId: Int = 0,
                     @SerializedName("status") var status: Int = 0,
                     @SerializedName("currency") val currency: String? = null,
                     @SerializedName("total_fare") val totalFare: Double = 0.0,
                     @SerializedName("date_time") val dateTime: String = "",
                     @SerializedName("start") val pickup: UserLocations,
                     @SerializedName("end") val drop: UserLocations,
                     @SerializedName("active_requests") val activeRequests: MutableList<ActiveRequest> = mutableListOf(),
                     @SerializedName("co_passengers") val coPassengers: List<CoPassenger>? = null,
                     @SerializedName("fuel_saved") var fuel: Double? = null,
                     @SerializedName("co2_reduced") var co2: Double? = null) : Parcelable, Serializable {

    /** The driver's start and end, under the names the passenger's screens read. */
    val driverStartLocation: UserLocations
        get() = pickup
    val driverEndLocation: UserLocations
        get() = drop

    /** The savings the push reported at the end of the ride. */
    val fuelSaved: Double?
        get() = fuel
    val co2Reduced: Double?
        get() = co2

    /** The ride's number as the ride summary shows and fetches it: its session. */
    val sessionEngId: Int
        get() = sessionId

    /**
     * A null dateTime becomes empty, and a missing request list becomes an empty mutable list.
     * pickup and drop are never null, so the !! reads match what was written. fuel and co2 go
     * through readValue so that null survives.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readDouble(),
            parcel.readString() ?: "",
            parcel.readParcelable(UserLocations::class.java.classLoader)!!,
            parcel.readParcelable(UserLocations::class.java.classLoader)!!,
            parcel.createTypedArrayList(ActiveRequest.CREATOR) ?: mutableListOf(),
            parcel.createTypedArrayList(CoPassenger.CREATOR),
            parcel.readValue(Double::class.java.classLoader) as Double?,
            parcel.readValue(Double::class.java.classLoader) as Double?)

    /**
     * The write order must match the constructor's read order. writeValue keeps null for fuel and
     * co2, which writeDouble could not.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sessionId)
        parcel.writeInt(rideId)
        parcel.writeInt(status)
        parcel.writeString(currency)
        parcel.writeDouble(totalFare)
        parcel.writeString(dateTime)
        parcel.writeParcelable(pickup, flags)
        parcel.writeParcelable(drop, flags)
        parcel.writeTypedList(activeRequests)
        // A null coPassengers list is written as a marker, which createTypedArrayList reads back
        // as null.
        parcel.writeTypedList(coPassengers)
        parcel.writeValue(fuel)
        parcel.writeValue(co2)
    }

    /**
     * The parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Named CREATOR because the platform looks up a Parcelable's creator by that field name.
     */
    companion object CREATOR : Parcelable.Creator<ScheduledRides> {
        override fun createFromParcel(parcel: Parcel): ScheduledRides = ScheduledRides(parcel)
        override fun newArray(size: Int): Array<ScheduledRides?> = arrayOfNulls(size)
    }
}
