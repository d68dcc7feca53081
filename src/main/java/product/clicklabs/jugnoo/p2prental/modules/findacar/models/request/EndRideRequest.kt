/*
 * Sends the required engagement id together with a latitude and longitude, either of which may be
 * null, when a ride is ended.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.request

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

data class EndRideRequest(
        @SerializedName("engagement_id") private var pEngagmentId: String,
        @SerializedName("latitude") private val latitude: Double?,
        @SerializedName("longitude") private val longitude: Double?
) : BaseApiRequest() {
}
