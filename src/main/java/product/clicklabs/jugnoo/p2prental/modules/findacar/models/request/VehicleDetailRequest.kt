/*
 * Holds the time window, coordinates and session id sent with a vehicle-detail call, all optional.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.request

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

/**
 * All properties are private vals, so values are set only through the constructor or copy and are
 * read back only by Gson reflection, equals or toString.
 */
data class VehicleDetailRequest(
        @SerializedName("start_time") private val startTime: String? = null,
        @SerializedName("end_time") private val endTime: String? = null,
        @SerializedName("latitude") private val latitude: Double? = null,
        @SerializedName("longitude") private val longitude: Double? = null,
        @SerializedName("session_id") private val sessionId: String? = null
) : BaseApiRequest() {
}
