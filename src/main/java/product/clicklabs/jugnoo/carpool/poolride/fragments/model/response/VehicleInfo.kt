/*
 * The current vehicle as four nullable strings taken from make, model, color and vehicle_number;
 * CarPreferencesResponse carries it through writeParcelable.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VehicleInfo(@SerializedName("make") val make: String?,
                  @SerializedName("model") val model: String?,
                  @SerializedName("color") val color: String?,
                  @SerializedName("vehicle_number") val vehicleNumber: String?) : Serializable, Parcelable {
    /**
     * Reads the four strings in the order writeToParcel writes them, and a null written comes back
     * as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * No field is asserted non-null, so a vehicle with any value unset can still be parceled.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(make)
        parcel.writeString(model)
        parcel.writeString(color)
        parcel.writeString(vehicleNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VehicleInfo> {
        override fun createFromParcel(parcel: Parcel): VehicleInfo {
            return VehicleInfo(parcel)
        }

        override fun newArray(size: Int): Array<VehicleInfo?> {
            return arrayOfNulls(size)
        }
    }
}
