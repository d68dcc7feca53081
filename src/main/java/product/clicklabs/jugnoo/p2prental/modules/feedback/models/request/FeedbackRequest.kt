/*
 * Gson sends this body under the keys in the annotations, together with whatever fields it
 * inherits from BaseApiRequest; only engagementId is fixed at construction.
 */
package product.clicklabs.jugnoo.p2prental.modules.feedback.models.request

import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

/** The renter's rating of a finished rental, with an optional comment and badges. */
class FeedbackRequest(
    @SerializedName("engagement_id") val engagementId: String
) : BaseApiRequest() {
    /**
     * This stays 0 unless the caller sets a rating before sending.
     */
    @SerializedName("rating")
    var rating: Int = 0

    @SerializedName("feedback")
    var feedbackText: String = ""

    /**
     * Null when no badge is picked, which is what CarRentalBadgesAdapter.getBadgesValue returns in
     * that case.
     */
    @SerializedName("badges")
    var badges: List<Int>? = null
}
