/*
 * Carries the engagement id that a booking cancellation sends, written by Gson under the JSON key
 * engagement_id.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.request

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

data class CancelBookingRequest (
    @SerializedName("engagement_id") private var pEngagmentId: String
) : BaseApiRequest() {

}
