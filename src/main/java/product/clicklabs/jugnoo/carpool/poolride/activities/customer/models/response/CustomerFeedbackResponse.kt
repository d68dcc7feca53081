/*
 * Gson model whose one private string field takes the JSON key data, extending FeedCommonResponse.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

data class CustomerFeedbackResponse(
    @SerializedName("data")
    private var pAccessToken: String
) : FeedCommonResponse()
