/*
 * Gson model holding the non-null Float read from the JSON key fare, extending FeedCommonResponse.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

data class FetchEstimatedFareResponse(
    @SerializedName("fare")
    var pFare: Float
) : FeedCommonResponse()
