/*
 * Holds a driver's image, name, phone number and rating, and supports both Parcel transport and
 * value equality. Equality and hashing use all four fields, so two instances with the same values
 * match in sets and maps, and toString prints every field.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DriverInfo (@SerializedName("driver_image") val driverImage:String = "",
                       @SerializedName("driver_name") val driverName:String = "",
                       @SerializedName("driver_phone_no") val driverPhoneNo:String = "",
                       @SerializedName("driver_rating") val driverRating:Double = 0.0) : Parcelable , Serializable {
    override fun describeContents(): Int  = 0

    /**
     * Each string is asserted non-null. writeToParcel writes the non-null properties, so a round
     * trip holds, but a parcel written elsewhere with a null string throws here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDouble()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(driverImage)
        parcel.writeString(driverName)
        parcel.writeString(driverPhoneNo)
        parcel.writeDouble(driverRating)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DriverInfo) return false

        if (driverImage != other.driverImage) return false
        if (driverName != other.driverName) return false
        if (driverPhoneNo != other.driverPhoneNo) return false
        // compareTo follows Double.compare, so NaN equals NaN and 0.0 differs from -0.0, which
        // matches the boxed hashCode used below.
        if (driverRating.compareTo(other.driverRating) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the field hashes with the usual multiply-by-31 step, in the same field order
        // that equals checks.
        var result = driverImage.hashCode()
        result = 31 * result + driverName.hashCode()
        result = 31 * result + driverPhoneNo.hashCode()
        result = 31 * result + driverRating.hashCode()
        return result
    }

    override fun toString(): String {
        return "DriverInfo(driverImage=$driverImage, driverName=$driverName, driverPhoneNo=$driverPhoneNo, driverRating=$driverRating)"
    }

    companion object CREATOR : Parcelable.Creator<DriverInfo> {
        override fun createFromParcel(parcel: Parcel): DriverInfo {
            return DriverInfo(parcel)
        }

        override fun newArray(size: Int): Array<DriverInfo?> {
            return arrayOfNulls(size)
        }
    }
}
