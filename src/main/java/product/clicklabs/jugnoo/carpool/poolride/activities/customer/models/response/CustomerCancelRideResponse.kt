/*
 * Holds a server reply that Gson fills from the JSON keys access_token, engagement_id and
 * driver_location, on top of what FeedCommonResponse carries; the three fields are private, so
 * Kotlin callers cannot read them.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations

data class CustomerCancelRideResponse(
    @SerializedName("access_token")
    private var pAccessToken: String,
    @SerializedName("engagement_id")
    private var pEngagementId: String,
    @SerializedName("driver_location")
    private var pCurrentLocation: UserLocations
) : FeedCommonResponse()
