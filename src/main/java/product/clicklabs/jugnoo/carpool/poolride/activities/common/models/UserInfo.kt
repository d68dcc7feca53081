/*
 * Holds the other party of a ride, read by Gson and passed between screens as a Parcelable. Both
 * the parcel read and the write use the order userId, name, imageUrl, rating, phoneNo. Changing
 * one means changing the other at the same position.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The other party of a carpool ride as the server names them: a passenger for the driver, the
 * driver for a passenger looking for a seat.
 */
class UserInfo(@SerializedName("user_id") val userId: Int = 0,
               @SerializedName("name") val name: String = "",
               @SerializedName("image_url") val imageUrl: String = "",
               @SerializedName("rating") val rating: Double = 0.0,
               @SerializedName("phone_no") val phoneNo: String = "") : Parcelable, Serializable {

    /** The photo, under the name the ride summary reads. */
    val image: String
        get() = imageUrl

    /**
     * Null strings from the parcel become empty, matching the defaults, so readers never get null
     * text.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "",
            parcel.readString() ?: "", parcel.readDouble(), parcel.readString() ?: "")

    /**
     * Must follow the constructor's read order exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userId)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeDouble(rating)
        parcel.writeString(phoneNo)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so the platform can find this creator when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo = UserInfo(parcel)
        override fun newArray(size: Int): Array<UserInfo?> = arrayOfNulls(size)
    }
}
