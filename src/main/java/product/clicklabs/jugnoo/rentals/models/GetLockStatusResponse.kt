/*
 * Gson response model adding gps_lock_status to the common feed fields; only deserialization
 * writes it, default 0.
 */
package product.clicklabs.jugnoo.rentals.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class GetLockStatusResponse : FeedCommonResponse() {

    @SerializedName("gps_lock_status")
    @Expose
    var gpsLockStatus: Int = 0
        private set
}
