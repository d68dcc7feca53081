/*
 * Response wrapper whose "data" defaults to an empty InsertNewVehicleDataResponse, so a missing
 * key yields vehicle id 0 instead of a null object.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

data class InsertNewVehicleResponse(
        @Expose @SerializedName("data") val mInsertNewVehicleDataResponse: InsertNewVehicleDataResponse = InsertNewVehicleDataResponse()
) : FeedCommonResponse()
