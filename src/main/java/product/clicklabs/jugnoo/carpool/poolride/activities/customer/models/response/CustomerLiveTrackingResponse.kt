/*
 * Gson model extending FeedCommonResponse, with one private string field filled from the JSON key
 * data.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

data class CustomerLiveTrackingResponse(
    @SerializedName("data")
    private var pAccessToken: String
) : FeedCommonResponse()
