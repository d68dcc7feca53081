package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.google.gson.annotations.SerializedName

/** The booking a request created. */
data class RequestBookingData(
    @SerializedName("engagement_id") val engagementId: String? = null,
    @SerializedName("engagement_status") val engagementStatus: Int = -1
)
