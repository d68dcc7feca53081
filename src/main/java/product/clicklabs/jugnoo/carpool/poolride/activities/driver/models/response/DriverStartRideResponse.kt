/*
 * Gson model with a single nullable data string next to the fields from FeedCommonResponse. The
 * equals, hashCode and toString overrides read only this string.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class DriverStartRideResponse:FeedCommonResponse() {

    @SerializedName("data")
    private var data: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DriverStartRideResponse) return false

        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        // Null data produces a hash of 0.
        return data.hashCode()
    }

    override fun toString(): String {
        return "DriverStartRideResponse(pAccessToken=$data)"
    }

}
