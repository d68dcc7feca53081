/*
 * Holds the payment choice, card, engagement and session that a booking confirmation sends, each
 * under the JSON key named in its @SerializedName annotation.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.request

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

/**
 * Fields left unset keep their defaults, so payment preference goes out as -1 unless a caller
 * supplies one.
 */
data class ConfirmBookingRequest(
    @SerializedName("payment_preference") private var pPaymentPrefernces: Int? = -1,
    @SerializedName("card_id") private var pCardId: String? = null,
    @SerializedName("engagement_id") private var engagementId: String? = "",
    @SerializedName("session_id") private var sessionId: String? = null,
) : BaseApiRequest() {
}
