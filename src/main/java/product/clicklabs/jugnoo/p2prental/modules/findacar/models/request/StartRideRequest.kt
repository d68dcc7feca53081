/*
 * Carries only the required engagement id, sent as engagement_id, for the call that starts a ride.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.request

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

data class StartRideRequest(
        @SerializedName("engagement_id") private var pEngagmentId: String
) : BaseApiRequest() {
}
