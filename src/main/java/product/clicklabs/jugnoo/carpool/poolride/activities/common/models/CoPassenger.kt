/*
 * Holds one co-passenger's id, name and rating, with defaults so any argument may be omitted, and
 * moves them through Parcels in the order id, name, rating.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CoPassenger(@SerializedName("user_id") val userId:Int = 0,
                                   @SerializedName("user_name") val userName:String? = "",
                                   @SerializedName("rating") val rating:Double = 0.0) : Serializable, Parcelable {
    /**
     * readString can return null, which the nullable userName accepts, so a null name survives the
     * round trip instead of throwing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readDouble()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userId)
        parcel.writeString(userName)
        parcel.writeDouble(rating)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoPassenger> {
        override fun createFromParcel(parcel: Parcel): CoPassenger {
            return CoPassenger(parcel)
        }

        override fun newArray(size: Int): Array<CoPassenger?> {
            return arrayOfNulls(size)
        }
    }
}
