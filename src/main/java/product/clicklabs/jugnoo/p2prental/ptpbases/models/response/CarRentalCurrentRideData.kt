/*
 * Gson fills both classes from the reply. Because every parameter has a default, Kotlin gives each
 * class a no-argument constructor. When fields are absent, the result is an empty badge list, no
 * current ride, and badges with id 0 and an empty name.
 */
package product.clicklabs.jugnoo.p2prental.ptpbases.models.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.responses.RentalHistoryItem

/** The renter's rental in progress, if any, and the badges a rental's feedback can carry. */
class CarRentalCurrentRideData(
    @SerializedName("feedback_badges") val feedbackBadges: ArrayList<FeedbackBadge> = ArrayList(),
    @SerializedName("current_ride") val currentRide: RentalHistoryItem? = null
) : Serializable

class FeedbackBadge(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = ""
) : Serializable
