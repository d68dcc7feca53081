package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.models.request

import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

/** Asks for the documents a trip needs before its vehicle changes hands; the id is the trip's engagement. */
class FetchTripVehicleRequest(
    @SerializedName("engagement_id") var vehicleId: String?
) : BaseApiRequest()
