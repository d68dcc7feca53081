/*
 * Describes a vehicle search: a time window, location, address, optional nested filters and a
 * pickup-delivery flag, all written by Gson under snake_case keys.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

data class FetchVehicleRequest(
    @Expose
    @SerializedName("start_time") var startTime: String? = null,
    @Expose
    @SerializedName("latitude") var latitude: Double = 0.0,
    @Expose
    @SerializedName("longitude") var longitude: Double = 0.0,
    @Expose
    @SerializedName("end_time") var endTime: String? = null,
    @Expose
    @SerializedName("address") var address: String? = null,
    @Expose
    @SerializedName("filter_details") var filterDetails: FilterDetailsRequest? = null,
    @Expose
    @SerializedName("is_pickup_delivery_selected") var isDeliveryPickupSelected: Int? = 0
) : BaseApiRequest()
