/*
 * Models a response listing carpool rides with an is_scheduled flag; Gson fills scheduledRides
 * from either scheduled_rides or booked_rides in the JSON.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

open class CarPoolingRideSummary(@SerializedName("is_scheduled") val isScheduled:Int,
                                 @SerializedName(value = "scheduled_rides", alternate = ["booked_rides"]) val scheduledRides:List<ScheduledRides>) : FeedCommonResponse(), Parcelable  {
    /**
     * The list is rebuilt through ScheduledRides.CREATOR and asserted non-null. Only these two
     * fields travel through the parcel, not any state inherited from FeedCommonResponse.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.createTypedArrayList(ScheduledRides.CREATOR)!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(isScheduled)
        parcel.writeTypedList(scheduledRides)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarPoolingRideSummary> {
        override fun createFromParcel(parcel: Parcel): CarPoolingRideSummary {
            return CarPoolingRideSummary(parcel)
        }

        override fun newArray(size: Int): Array<CarPoolingRideSummary?> {
            return arrayOfNulls(size)
        }
    }
}
