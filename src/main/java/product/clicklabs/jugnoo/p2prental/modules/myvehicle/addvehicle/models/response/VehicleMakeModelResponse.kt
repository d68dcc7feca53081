/*
 * Wraps the "data" field as a map from string keys to lists of MakeModelModel, on top of
 * FeedCommonResponse's fields.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

import java.util.ArrayList
import java.util.HashMap

data class VehicleMakeModelResponse(
    @SerializedName("data") var pVehicleMakeModel: HashMap<String,ArrayList<MakeModelModel>>
) : FeedCommonResponse()
