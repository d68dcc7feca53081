/*
 * Request body naming one vehicle by "vehicle_id"; the id defaults to 0 rather than null, so a
 * request built without arguments still carries a number.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

data class FetchVehicleDocumentsRequest(
        @Expose @SerializedName("vehicle_id") var pVehicleId: Int? = 0
) : BaseApiRequest()
