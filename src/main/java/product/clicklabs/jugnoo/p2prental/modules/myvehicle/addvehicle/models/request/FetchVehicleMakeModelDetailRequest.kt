/*
 * Request body pairing a vehicle type with a city id, sent as "vehicle_type" and "city_id"; both
 * are nullable and default to null.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

data class FetchVehicleMakeModelDetailRequest(
        @Expose @SerializedName("vehicle_type") var pVehicleType: Int? = null,
        @Expose @SerializedName("city_id") var pCityId: Int? = null
): BaseApiRequest()
