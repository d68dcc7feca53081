/*
 * Extends FeedCommonResponse with a single private string read by Gson from the JSON key data.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

data class CustomerP2PFeedbackResponse(
    @SerializedName("data")
    private var pAccessToken: String
) : FeedCommonResponse()
