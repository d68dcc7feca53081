/*
 * Holds a driver's feedback for one engagement: the rating is an Int, while the feedback text and
 * the feedback reasons are each sent as one String.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.home.HomeUtil

data class DriverFeedbackRequest(
    @SerializedName("engagement_id")
    private val pEngagementId: String,
    @SerializedName("rating")
    private val pGivenRation: Int,
    @SerializedName("feedback")
    private val pFeedback: String,
    @SerializedName("feedback_reasons")
    private val pFeedBackReason: String
) : HomeUtil.DefaultParams(), Serializable
