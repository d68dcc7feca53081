/*
 * Holds one ride point, read by Gson and parcelled as two doubles followed by two strings. The
 * fields are vars, so a point can be edited in place. latLng builds a fresh LatLng on every read,
 * so it always reflects the current coordinates.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.models

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A point of a carpool ride: its coordinates, the address shown for it and, when it came from a
 * place search, the place id.
 */
class UserLocations(@SerializedName("latitude") var latitude: Double,
                    @SerializedName("longitude") var longitude: Double,
                    @SerializedName("address") var address: String,
                    @SerializedName("place_id") var placeId: String = "") : Parcelable, Serializable {

    val latLng: LatLng
        get() = LatLng(latitude, longitude)

    /**
     * A null address or place id read from the parcel becomes empty.
     */
    constructor(parcel: Parcel) : this(parcel.readDouble(), parcel.readDouble(),
            parcel.readString() ?: "", parcel.readString() ?: "")

    /**
     * Written in the same order the constructor reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(address)
        parcel.writeString(placeId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserLocations> {
        override fun createFromParcel(parcel: Parcel): UserLocations = UserLocations(parcel)
        override fun newArray(size: Int): Array<UserLocations?> = arrayOfNulls(size)
    }
}
