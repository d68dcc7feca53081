/*
 * Request body describing a vehicle to add: its number, year, type, city and model, plus a
 * free-form map sent under "additional_fields".
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.HashMap

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

/**
 * Every field is required and read-only; the model id is a String while type and city ids are Int,
 * and map values may hold any type.
 */
data class InsertVehicleInformationRequest(
        @Expose @SerializedName("vehicle_number") val vehicleNumber: String,
        @Expose @SerializedName("vehicle_year") val vehicleModelYear: String,
        @Expose @SerializedName("vehicle_type") val vehicleType: Int,
        @Expose @SerializedName("city_id") val cityId: Int,
        @Expose @SerializedName("model_id") val vehicleModel: String,
        @Expose @SerializedName("additional_fields") val additionalField: HashMap<String, Any>
) : BaseApiRequest()
