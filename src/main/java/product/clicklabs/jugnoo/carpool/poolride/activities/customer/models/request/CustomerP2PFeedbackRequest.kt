/*
 * P2P counterpart of CustomerFeedbackRequest. It adds the session_id and rated_to keys to the
 * engagement_id, rating, feedback and feedback_reasons keys that request uses, and every field is
 * required at construction.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.home.HomeUtil

data class CustomerP2PFeedbackRequest(
    @SerializedName("session_id")
    private var sessionId: String,
    @SerializedName("engagement_id")
    private var pEngagementId: String,
    @SerializedName("rated_to")
    private var ratedTo: String,
    @SerializedName("rating")
    private var pGivenRating: Int,
    @SerializedName("feedback")
    private var pFeedback: String,
    @SerializedName("feedback_reasons")
    private var pFeedBackReason: String
) : HomeUtil.DefaultParams(), Serializable
