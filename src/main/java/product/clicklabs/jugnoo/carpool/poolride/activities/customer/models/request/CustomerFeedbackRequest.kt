/*
 * Request body for rating a carpool ride. Gson writes the engagement id, integer rating, free-text
 * feedback and the reasons, held as one string, under the snake_case keys given.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.home.HomeUtil

data class CustomerFeedbackRequest(
    @SerializedName("engagement_id")
    private var pEngagementId: String,
    @SerializedName("rating")
    private var pGivenRating: Int,
    @SerializedName("feedback")
    private var pFeedback: String,
    @SerializedName("feedback_reasons")
    private var pFeedBackReason: String
) : HomeUtil.DefaultParams(), Serializable
