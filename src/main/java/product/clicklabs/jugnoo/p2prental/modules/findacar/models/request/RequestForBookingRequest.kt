/*
 * Collects the rental window, session, pickup-delivery flag and location with its text address
 * that a booking request sends.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.request

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

/**
 * Every property is a public nullable var defaulting to null, so callers can start from an empty
 * instance and fill fields one at a time; under Gson's default settings null fields are left out
 * of the JSON.
 */
data class RequestForBookingRequest(
    @SerializedName("start_time") var pStartTime: String? = null,
    @SerializedName("end_time") var pEndTime: String? = null,
    @SerializedName("session_id") var pSessionId: String? = null,
    @SerializedName("is_pickup_delivery_selected") var isPickupDeliverySelected: Int? = null,
    @SerializedName("latitude") var latitude: Double? = null,
    @SerializedName("longitude") var longitude: Double? = null,
    @SerializedName("text_address") var textAddress: String? = null,
) : BaseApiRequest()
