/*
 * Request body that adds only the vehicle id, sent as vehicle_id and defaulting to 0, to
 * BaseApiRequest.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

data class FetchVehicleDetailRequest(
    @Expose
    @SerializedName("vehicle_id")
    var pVehicleId: Int? = 0
) : BaseApiRequest()
