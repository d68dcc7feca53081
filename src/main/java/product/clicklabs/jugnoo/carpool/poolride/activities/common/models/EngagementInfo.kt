/*
 * Pairs an engagement id with its status code, read from engagement_id and engagement_status, and
 * carries both through Parcels in that order. Status is mutable, so sortKey returns whatever value
 * was last set.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class EngagementInfo(@SerializedName("engagement_id") val engagementId:Int,
                     @SerializedName("engagement_status") var status:Int) : Serializable , Parcelable{
    /**
     * Reads the id and then the status, mirroring writeToParcel; swapping either side would
     * exchange the two values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(engagementId)
        parcel.writeInt(status)
    }

    /** Orders a ride's requests by their status code, as the driver's list shows them. */
    fun sortKey(): Int = status

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EngagementInfo> {
        override fun createFromParcel(parcel: Parcel): EngagementInfo {
            return EngagementInfo(parcel)
        }

        override fun newArray(size: Int): Array<EngagementInfo?> {
            return arrayOfNulls(size)
        }
    }
}
